/*
 * Reuses androidx FileProvider unchanged under its own class name.
 */
package com.selvora.xianjian;

import androidx.core.content.FileProvider;

public class GodFileProvider extends FileProvider {
}
