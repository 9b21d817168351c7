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
      // Both flags test WIDTH, so the height is taken whenever the width arrives.
      boolean gotHeight = (infoflags & WIDTH) != 0;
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
      
      // Keeps the leading '/', e.g. "img/logo.gif" becomes "/logo.gif". A name without '/' makes
      // lastIndexOf return -1 and substring throws.
      m_imageName = imageName.substring(imageName.lastIndexOf("/"));
      frame.addNotify();
      mt = new MediaTracker(frame);
      image = Toolkit.getDefaultToolkit().getImage(imageName);
      // wait until the image size is known
      do {
         w = image.getWidth(this);
         h = image.getHeight(this);
      } while (w == -1 || h == -1);
   }
}
