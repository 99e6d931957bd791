/*
 * Subclasses the AndroidX FileProvider and adds no behaviour of its own.
 */
package com.pririvo.xhzx

import androidx.core.content.FileProvider

class HMFileProvider : FileProvider() {
}
