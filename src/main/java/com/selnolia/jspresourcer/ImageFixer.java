package com.selnolia.jspresourcer;

import com.selnolia.tools.config.vException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fixes images being used in JSP's
 */
public class ImageFixer  {

   // get a logger instance for this class
   private static final Logger log =
      LogManager.getLogger(ImageFixer.class);

   /**
    * Set from "-images:"; main stops with a usage message while this is still null.
    */
   protected static String         m_imagePath     = null;
   protected static boolean        m_verbose       = false;
   protected static boolean        m_debugging     = false;
   protected static boolean        m_update        = false;
   protected static boolean        m_report        = false;
   /**
    * When true, files whose rebuilt text equals the original are listed as "Skipping".
    */
   protected static boolean        m_skipped       = false;
   protected static ArrayList      m_fileList      = null;
   protected static ArrayList      m_imageList     = new ArrayList();
   /**
    * Starts at the working directory.
    */
   protected static File           m_currentLocation = new File (".");
   /**
    * Per-instance token list, so main builds a new ImageFixer for each file and tokens never carry
    * over between files.
    */
   protected        ArrayList      m_tokens          = new ArrayList();

   public static void usage() {
      System.out.println("Usage: java -jar ImageFixer -images:<directory name> [fileNamesList] [@<responseFile>");
      System.out.println("  -images:<name>        path to a directory that contains new image files");
      System.out.println("                        with potentially different widths and /heights");
      System.out.println("                        this program will find all references to these");
      System.out.println("                        images and fix any specified widths and heights");
      System.out.println(" ");
      System.out.println("  -update               update the sizes; if this switch is absent, then");
      System.out.println("                        width and height attributes are REMOVED; if this");
      System.out.println("                        switch is present, the then WIDTH and HEIGHT");
      System.out.println("                        attributes are updated (or added if they don't");
      System.out.println("                        exist");
      System.out.println(" ");
      System.out.println("  -report               report the files that would be changed, but don't");
      System.out.println("                        acually make any changes.");
      System.out.println(" ");
      System.out.println("  -skipped              report the files that were not changed as they occur");
      System.out.println(" ");
      System.out.println("  fileNamesList         one or more filenames");
      System.out.println(" ");
      System.out.println("  <responseFile>        the name of a file that contains filenams that");
      System.out.println("                        should be resourced, e.g @arf where arf is a file");
      System.out.println("                        containing the names of other files where each");
      System.out.println("                        line in the file is a single filename.");
   }

   /**
    * Handles one argument that starts with '-'. Matching is by prefix, so "-verbose" sets verbose
    * and "-vx" does too. Returns true for an unknown switch after printing usage, which stops
    * main's argument loops.
    */
   public static boolean processArguments(String option) {
      boolean exitProgram = false;

      if (option.startsWith("-images:")) {
         m_imagePath = option.substring(8);
      } else if (option.startsWith("-report")) {
         m_report = true;
      } else if (option.startsWith("-skipped")) {
         m_skipped = true;
      } else if (option.startsWith("-update")) {
         m_update = true;
      } else if (option.startsWith("-v")) {
         m_verbose = true;
      } else if (option.startsWith("-debugging")) {
         m_debugging = true;
         m_verbose = true;
      } else if (option.startsWith("-filelist:")) {
         String       files = option.substring(10);
         // Names are split on the platform path separator, so "-filelist:a.jsp:b.jsp" yields two
         // files on Unix, but on Windows the separator is ';'.
         StringTokenizer st = new StringTokenizer(files, System.getProperty("path.separator"));
         m_fileList = new ArrayList();
         while (st.hasMoreTokens()) {
            m_fileList.add(st.nextToken());
         }
      } else {
         usage();
         exitProgram = true;
      }

      return exitProgram;
   }





   /**
     * load a jsp file into a sequence of tokens
     * @param jspFile The relative or absolute name of the file to load.
     */
   protected void loadJspFile(String jspFile) throws vException {
      HtmlTokenizer tokenizer = new HtmlTokenizer();
      try (FileReader   f = new FileReader(jspFile);
         BufferedReader b = new BufferedReader(f)) {
         Token        aToken = null;
         while ((aToken = tokenizer.getToken(b)) != null) {
            m_tokens.add(aToken);
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
         // a file that was not read whole is not written back
         throw new vException();
      }
   }



   /**
    * Returns the first loaded image whose name appears in the src value. The list is in directory
    * order, so if names overlap the earlier entry wins.
    */
   protected ImageReference getUpdatedFile(String fileName) {
      //
      // Look for the ORIGINAL filename in the src string
      String name = fileName;
      // Strips any number of leading and trailing quote marks, so "'x.gif'" and "\"x.gif\"" both
      // compare as x.gif.
      while (name.startsWith("\"") || name.startsWith("'")) {
         name = name.substring(1);
      }
      while (name.endsWith("\"") || name.endsWith("'")) {
         name = name.substring(0, name.length()-1);
      }
      //
      // Now check to see if we can match the name
      // within this file to a name on the list of
      // fixed names
      for (int i = 0; i < m_imageList.size(); i++) {
         ImageReference r        = (ImageReference) m_imageList.get(i);
         String         refName  = r.getName();
         // Image names keep their leading '/', so "/logo.gif" matches "img/logo.gif" but not
         // "mylogo.gif". The indexOf branch also accepts the name followed by a query string.
         if (name.endsWith(refName)) {
            return r;
         } else if (name.indexOf(refName) >= 0) {
            return r;
         }
      }
      return null;
   }

   /**
    * Keeps only the digits between the first and the last digit. "\"12\"" gives 12 and "'40px'"
    * gives 40. A null value gives nullDefault; a value with no digits gives 0. "50%" gives 50.
    * "1.5" is no whole number of pixels and gives 0 too.
    */
   protected int parseNumber(String n, int nullDefault) {
      // size=12 > size="12" > size='12'
      String text = n;


      // no size specified?
      if (text == null) {
         return nullDefault;
      }

      // trim off leading non numbers
      while (text.length() > 0 && (text.charAt(0) < '0' || text.charAt(0) > '9')) {
         text = text.substring(1);
      }
      // trim off trailing non numbers
      while (text.length() > 0 && (text.charAt(text.length()-1) < '0' || text.charAt(text.length()-1) > '9')) {
         text = text.substring(0, text.length()-1);
      }

      if (text.length() > 0) {
         try {
            return Integer.parseInt(text);
         } catch (NumberFormatException e) {
            return 0;
         }
      }
      return 0;
   }

   protected void fixImg(Token t) throws vException {
      String   tagText = t.getHtmlTagName();
      ArrayList attributes = t.getHtmlAttributes();
      if (tagText == null || attributes == null) {
         System.err.println("IMAGE TAG ERROR: no attribute in '" + t.getText() + "'");
      } else {
         //
         // Get the src from the tag
         // look up the size of this file
         // (and see if we can find a refernce to the specified image)
         // fix (or clean up) the width and height of the image.
         ImageReference updatedFile = null;
         String src = t.getHtmlAttribute("SRC");
         if (src == null) {
            System.err.println("IMAGE TAG ERROR: no SRC attribute in '" + t.getText() + "'");
         } else if ((updatedFile = getUpdatedFile(src)) != null) {
            String srcWidth  = t.getHtmlAttribute("WIDTH");
            String srcHeight = t.getHtmlAttribute("HEIGHT");
            //
            // if they had a different width or height
            // update the attributes of the tag so that
            // they match
            int width = parseNumber(srcWidth, updatedFile.getWidth());
            int height = parseNumber(srcHeight, updatedFile.getHeight());

            // A missing WIDTH or HEIGHT defaults to the real size, so a tag with neither attribute
            // is left unchanged.
            if (width != updatedFile.getWidth() || height != updatedFile.getHeight()) {
               //
               // are we updating the file with a new size?
               // or are we attempting to remove any erroneous
               // resizing?
               //
               if (m_update) {
                  // new size
                  if (srcWidth == null || srcWidth.startsWith("\"")) {
                     t.setHtmlAttribute("WIDTH", "\"" + updatedFile.getWidth() + "\"");
                  } else {
                     t.setHtmlAttribute("WIDTH", "'" + updatedFile.getWidth() + "'");
                  }
                  if (srcHeight == null || srcHeight.startsWith("\"")) {
                     t.setHtmlAttribute("HEIGHT", "\"" + updatedFile.getHeight() + "\"");
                  } else {
                     t.setHtmlAttribute("HEIGHT", "'" + updatedFile.getHeight() + "'");
                  }
               } else {
                  //
                  // clean up any sizes that may be wrong
                  t.removeHtmlAttribute("WIDTH");
                  t.removeHtmlAttribute("HEIGHT");
               }
               // In debug mode, prints the old and new tag text and stores the rebuilt text
               // explicitly. Otherwise getUpdatedHtmlText(true) is relied on to store it.
               if (m_debugging) {
                  String newText = t.getUpdatedHtmlText(false);
                  System.out.println("< " + t.getText());
                  System.out.println("> " + newText);
                  t.setText(newText);
               } else {
                  t.getUpdatedHtmlText(true);
               }
            }
         }
      }
   }


   protected void fixupTokens() throws vException {

      for (int i = 0; i < m_tokens.size(); i++) {
         Token   t = (Token) m_tokens.get(i);
         String  tokenText = t.getText();
         String  lowerCase = tokenText.toLowerCase();

         // Only TOK_HTML tokens whose text starts with "<img " (any case) are changed. A tag
         // written as "<img\n" is not matched.
         if (t.getType() == Token.TOK_HTML && lowerCase.startsWith("<img ")) {
            fixImg(t);
         }
      }

   }


   /**
    * Returns null if the file cannot be read, and writeNewJspFile treats that null as "does not
    * exist".
    */
   private String readFile(String fileName) {
      StringBuffer      contents = new StringBuffer();
      String            ret = null;

      try (FileReader r = new FileReader(fileName)) {
         char [] buf = new char [8192];
         int bytesRead;
         while ((bytesRead = r.read(buf)) > 0) {
            contents.append(buf, 0, bytesRead);
         }

         ret = contents.toString();
      } catch (Exception e) {
         if (log.isDebugEnabled()) {
            log.debug(e, e);
         }
      }
      return ret;
   }

   private void writeFile(String fileName, String contents) {
      try {
         FileWriter fr = new FileWriter(fileName);
         fr.write(contents);
         fr.flush();
         fr.close();
      } catch (Exception e) {
         System.out.println("ERROR: Bean generator unable to write to file '" + fileName + "'");
      }
   }

   /**
    * Rebuilds the file from its tokens and writes it only when the text differs from the file on
    * disk. With -report it only prints the file name.
    */
   protected void writeNewJspFile(String jspFile) {
      File          newName = new File(jspFile + ".bak");
      File          oldFile = new File(jspFile);
      String        originalContents = readFile(oldFile.getPath());
      String        newContents = null;
      
      try {
         if (originalContents != null) {

            StringWriter stringWriter = new StringWriter(8192);
            PrintWriter pw = new PrintWriter(stringWriter);
            for (int i = 0; i < m_tokens.size(); i++) {
               Token aToken = (Token) m_tokens.get(i);
               pw.write(aToken.getText());
            }
            pw.close();
            newContents = stringWriter.getBuffer().toString();


            if (originalContents.length() == newContents.length() && originalContents.equals(newContents)) {
               if (m_skipped) {
                  System.out.println("Skipping " + oldFile.getPath());
               }
            } else {
               System.out.println("Updating " + oldFile.getPath());
               if (!m_report) {
                  FileWriter           out = null;
                  if (!m_debugging) {
                     // Outside debug mode the original is first renamed to "<name>.bak", so it
                     // survives as a backup.
                     newName.delete();
                     oldFile.renameTo(newName);
                     // Both FileWriters opened here truncate their target and are closed again.
                     // writeFile then writes the new text to jspFile, or in debug mode to the .bak.
                     out = new FileWriter(jspFile);
                  } else {
                     newName.delete();
                     out = new FileWriter(jspFile + ".bak");
                  }
                  out.close();
                  writeFile((m_debugging ? newName : oldFile).getPath(), newContents);
               } // end-if we are not just reporting
            } // end-if the file changed

         } else {
            System.err.println("ERROR: " + jspFile + " does not exist");
         } // else the file does not exist

      } catch (Exception e) {
         System.out.println("failed!");
         e.printStackTrace();
         System.out.println();
      } // end-try/catch
   }

   /**
    * Image names are built with "/", which ImageReference.getName depends on. A file that fails to
    * load is skipped, and only its logged exception shows it.
    */
   protected static void loadImages() {
      File       imagesDirectory = new File(m_imagePath);
      // list() returns null when the directory does not exist.
      String []  files           = imagesDirectory.list();
      if (files == null) {
         System.out.println("ERROR: " + m_imagePath + " is not a directory");
         return;
      }

      for (int i = 0; i < files.length; i++) {
         String name = files[i];

         if (name.endsWith(".gif") ||
             name.endsWith(".jpg") ||
             name.endsWith(".jpeg") ||
             name.endsWith(".png")) {
            try {
               m_imageList.add(new ImageReference(m_imagePath + "/" + files[i]));
            } catch (Exception e) {
               if (log.isDebugEnabled()) {
                  log.debug(e, e);
               }
            }
         }
      }
   }



   public void processFile(String jspFile) {
      try {
         loadJspFile(jspFile);
         fixupTokens();
      } catch (vException v) {
         if (log.isDebugEnabled()) {
            log.debug(v, v);
         }
         return;
      }
      writeNewJspFile(jspFile);
   }



   public static void main(String [] args) {
      boolean exitFlag = false;

      if (args != null && args.length != 0) {
         int i;
         // First pass reads switches only, so their order relative to file names does not matter.
         for (i = 0; i < args.length && !exitFlag; i++) {
            if (args[i].charAt(0) == '-') {
               exitFlag = processArguments(args[i]);
            }
         }
         if (m_imagePath == null) {
            System.out.println("ERROR: please specify and images directory!");
            usage();
         } else {

            loadImages();
            if (m_fileList != null && !exitFlag) {
               for (i = 0; i < m_fileList.size(); i++) {
                  ImageFixer fixer = new ImageFixer();
                  fixer.processFile((String)m_fileList.get(i));
               }
            }
            // Second pass processes plain file names and "@responseFile" arguments in order. Both
            // use the images loaded above.
            for (i = 0; i < args.length && !exitFlag; i++) {
               if (args[i].charAt(0) != '-') {
                  if (args[i].charAt(0) != '@') {
                     ImageFixer fixer = new ImageFixer();
                     fixer.processFile(args[i]);
                  } else {
                     String arfFile = args[i].substring(1);
                     try {
                        FileReader fr = new FileReader(arfFile);
                        BufferedReader br = new BufferedReader(fr);
                        String line;
                        while (!exitFlag && (line = br.readLine()) != null) {
                           // A blank line ends the response file and also sets exitFlag, so any
                           // later arguments are not processed.
                           if (line.trim().length() == 0) {
                              exitFlag = true;
                           } else {
                              ImageFixer fixer = new ImageFixer();
                              if (m_verbose) {
                                 System.err.println("Processing " + line);
                                 System.out.println("Processing " + line);
                              }
                              fixer.processFile(line);
                           } // else the current line isn't a blank line
                        } // end-while we still got lines
                        br.close();
                     } catch (FileNotFoundException fnfe) {
                        System.err.println("Could not process response file '" + arfFile + "'");
                     } catch (IOException ioe) {
                        System.err.println("Could not process response file '" + arfFile + "'");
                     } // end-try/catch
                  } // end-if we got a response file
               } // else we didn't get a switch
            } // end-for each argument
         } // else they specified an image directory
      } else {
         // No arguments: "-help" is not a known switch, so this always prints usage.
         exitFlag = processArguments("-help");
      }
      System.exit(0);
   }

}
