/*
 * Empty FileProvider subclass, giving the app a separate provider class.
 */
package com.my.peiyine.ui.usercenter;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
