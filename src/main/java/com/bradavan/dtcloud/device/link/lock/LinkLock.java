package com.bradavan.dtcloud.device.link.lock;

/**
 * Monitor shared by the linkers' singleton creation.
 */
public class LinkLock {
}
