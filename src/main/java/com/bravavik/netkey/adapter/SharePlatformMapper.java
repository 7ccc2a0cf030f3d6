/*
 * Declares an empty package-private class with no members.
 */
package com.bravavik.netkey.adapter;

class SharePlatformMapper {
}
