package com.hihonor.basemodule.utils;

/**
 * Language helpers under the name the request builders use; ResponseUtils does the work.
 */
public class LanguageUtils extends ResponseUtils {
}
