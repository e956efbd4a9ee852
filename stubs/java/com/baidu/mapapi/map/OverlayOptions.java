// Stand-in for the Baidu map SDK (a renderer, not rebuilt): base of the overlay builders.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
