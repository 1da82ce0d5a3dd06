/*
 * Empty FileProvider subclass whose behaviour comes entirely from the androidx base class.
 */
package org.oscim.utils;

import androidx.core.content.FileProvider;

public class GpxFileProvider extends FileProvider {

}
