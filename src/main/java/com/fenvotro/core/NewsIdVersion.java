/*
 * Pairs a news item id with the version the caller holds.
 */
package com.fenvotro.core;

public class NewsIdVersion {
    public int id = 0;
    public int version = 0;
}
