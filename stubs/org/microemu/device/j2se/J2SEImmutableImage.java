/*
 * Stand-in for MicroEmulator's immutable image. The host's own class waits for the size of an
 * image that AWT fails to decode and never returns, which freezes the emulator's event thread.
 * A phone's Image.createImage throws IllegalArgumentException for such data, as MIDP says; this
 * class does the same, and otherwise serves the decoded image as the host's class does.
 */
package org.microemu.device.j2se;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class J2SEImmutableImage extends javax.microedition.lcdui.Image {

	private final Image img;
	private int width = -1;
	private int height = -1;
	private boolean failed;

	public J2SEImmutableImage(Image img) {
		this.img = img;
		ImageObserver observer = new ImageObserver() {
			public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h) {
				synchronized (this) {
					if ((flags & WIDTH) != 0) {
						width = w;
					}
					if ((flags & HEIGHT) != 0) {
						height = h;
					}
					failed = (flags & (ERROR | ABORT)) != 0;
					boolean done = failed || (flags & (ALLBITS | FRAMEBITS)) != 0;
					if (done) {
						notifyAll();
					}
					return !done;
				}
			}
		};
		synchronized (observer) {
			if (!Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, observer)) {
				int flags;
				while (((flags = Toolkit.getDefaultToolkit().checkImage(img, -1, -1, observer))
						& (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
					try {
						observer.wait(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				failed = (flags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
			}
		}
		if (failed) {
			throw new IllegalArgumentException("image data can't be decoded");
		}
		width = img.getWidth(null);
		height = img.getHeight(null);
	}

	public J2SEImmutableImage(J2SEMutableImage image) {
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
		this.img = copy;
		this.width = copy.getWidth();
		this.height = copy.getHeight();
	}

	public int getHeight() {
		return height;
	}

	public Image getImage() {
		return img;
	}

	public int getWidth() {
		return width;
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		PixelGrabber grabber = new PixelGrabber(img, x, y, width, height, argb, offset, scanlength);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
