/** Every test here draws real pixels, so that they all share one Robolectric sandbox (and one backend). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package cn.briveto.fun;

import org.robolectric.annotation.GraphicsMode;
