/*
 * Declares an empty final class with no members or constants.
 */
package com.hihonor.characterupdateservice.download;

public final class DownloadConstants {
}
