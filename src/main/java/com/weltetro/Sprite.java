package com.weltetro;

import android.graphics.Bitmap;

/**
 * One sprite of the wallpaper: its picture, where it stands, its size, turn and opacity, and
 * whether it is fading out and shrinking.
 */
public class Sprite {
	Bitmap bitmap;
	int x;
	int y;
	float scale;
	int rotation;
	int alpha;
	boolean fadingOut;
	boolean shrinking;

	public Sprite(Bitmap bitmap, int x, int y, float scale, int rotation, int alpha) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.rotation = rotation;
		this.alpha = alpha;
	}
}
