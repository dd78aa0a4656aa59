package ixrarex.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Returns a new image of the target size. With higherQuality the image is halved step by step
	 * (800 to 400 to 200) before the last step to the target size; otherwise it is scaled at once.
	 * The hint is a RenderingHints.VALUE_INTERPOLATION_* value.
	 */
	public static BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight,
			Object hint, boolean higherQuality) {
		BufferedImage ret = img;
		int w = higherQuality ? img.getWidth() : targetWidth;
		int h = higherQuality ? img.getHeight() : targetHeight;
		// The loop always draws at least once, so the result is a new image even when the size
		// already matches.
		do {
			// Halving stops at the target. For example, 800x600 to 300x300 goes 400x300, then
			// 300x300. A target larger than the source is reached in one upscaling step.
			w = Math.max(targetWidth, higherQuality ? w / 2 : w);
			h = Math.max(targetHeight, higherQuality ? h / 2 : h);
			BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();
			ret = tmp;
		} while (w != targetWidth || h != targetHeight);
		return ret;
	}
}
