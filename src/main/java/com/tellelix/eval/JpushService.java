/*
 * Empty subclass of JCommonService; all behaviour comes from the JPush base class.
 */
package com.tellelix.eval;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {

}
