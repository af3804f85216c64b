package com.tellelix.cos;

import androidx.core.content.FileProvider;

//[location] com.tellelix.cos
/**
 * 命名：自定义 MidCosFileProvider
 */
public class MidCosFileProvider extends FileProvider {
}
