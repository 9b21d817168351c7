package com.selnolia.tools.config;

/**
 * Marks the classes that hold a collection of vObject items.
 */
public interface vContain
{
}
