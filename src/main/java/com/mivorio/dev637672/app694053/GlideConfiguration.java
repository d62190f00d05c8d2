package com.mivorio.dev637672.app694053;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

  @Override
  public final void a(final GlideBuilder builder) {
    // Prefers ARGB_8888 decoding, which uses four bytes per pixel and keeps full colour and alpha.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }

}
