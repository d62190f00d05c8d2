/*
 * Callback that receives the position of the photo to open.
 */
package com.mivorio.dev637672.app694053;

public interface PhotoClickListener {
    void openPhoto(int position);
}
