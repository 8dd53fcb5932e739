package com.hihonor.basemodule.utils;

/**
 * placeholder Utils
 *
 */
public final class PlaceholderUtils {}
