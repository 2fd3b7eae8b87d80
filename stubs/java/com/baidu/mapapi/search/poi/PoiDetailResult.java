/*
 * Stand-in for Baidu search's PoiDetailResult (not served); the app asks for no details.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
