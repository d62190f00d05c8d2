/*
 * Sets Glide's preferred bitmap decode format to ARGB_8888, 32 bits per pixel with full alpha,
 * through its GlideModule hook, and registers no extra loading components.
 */
package com.mivorio.dev637672.app694053;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

  @Override
  public final void applyOptions(final Context context, final GlideBuilder builder) {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
  }

}
