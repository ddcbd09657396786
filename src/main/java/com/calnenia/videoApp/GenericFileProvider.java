/*
 * Extends FileProvider without changes, so it keeps every inherited content-URI behavior.
 */
package com.calnenia.videoApp;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
