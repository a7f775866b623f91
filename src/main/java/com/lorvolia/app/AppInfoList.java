package com.lorvolia.app;

import java.util.ArrayList;

/**
 * 预设的应用包名列表
 */
public class AppInfoList extends ArrayList<String> {
}
