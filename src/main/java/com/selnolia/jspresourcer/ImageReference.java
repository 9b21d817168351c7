package com.selnolia.jspresourcer;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public class ImageReference implements ImageObserver{
   private int     m_width       = -1;
   private int     m_height      = -1;
   private String  m_imageName   = null;
   private Image   image         = null;

   public int getWidth() {
      return m_width;
   }
   public int getHeight() {
      return m_height;
   }
   public String getName() {
      return m_imageName;
   }

   public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      boolean gotWidth  = (infoflags & WIDTH) != 0;
      boolean gotHeight = (infoflags & HEIGHT) != 0;
      if (gotWidth) {
         m_width = width;
      }
      if (gotHeight) {
         m_height = height;
      }
      if (gotWidth && gotHeight) {
         // Returning false tells AWT that no more updates are needed.
         return false;
      }
      return false;
   }

   public ImageReference(String imageName) {
      Frame frame = new Frame();
      MediaTracker mt   = null;
      int w = -1;
      int h = -1;
      
      // Keeps a leading '/', e.g. "img/logo.gif" and "logo.gif" both become "/logo.gif".
      m_imageName = "/" + imageName.substring(imageName.lastIndexOf("/") + 1);
      frame.addNotify();
      mt = new MediaTracker(frame);
      image = Toolkit.getDefaultToolkit().getImage(imageName);
      mt.addImage(image, 0);
      // wait until the image size is known, or the image is found missing or broken
      do {
         w = image.getWidth(this);
         h = image.getHeight(this);
      } while ((w == -1 || h == -1) && !mt.isErrorAny());
      frame.dispose();
      if (mt.isErrorAny()) {
         throw new IllegalArgumentException("cannot load image " + imageName);
      }
      // an image that is loaded already gives its size without calling imageUpdate
      m_width = w;
      m_height = h;
   }
}
