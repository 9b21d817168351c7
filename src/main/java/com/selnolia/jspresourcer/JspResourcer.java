package com.selnolia.jspresourcer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This is a program used to 'touch-up' JSP files where the HTML formatting
 *  and JSP scriptlet code is all mixed together, the idea is to turn large
 *  paragraphs of HTML content into a series of <cmgt:text ..>
 *  tags so that the content is easily externalized into properties files.<BR>
 *
 *  The most essential parts of this program are:<BR>
 *  <OL>
 *  <LI>Define a package for the set of JSP files to be modified, this
 *      will be where all properties files will appear<BR>
 *  <LI>Create a token parser class (com.selnolia.jspresourcer.Token)
 *      this parses JSP files into 'chunks' such as text, HTML, JSP tags,
 *      JSP scriptlets, etc.<BR>
 *  <LI>Find all the text blocks that aren't surrounded by <cmgt:text&gt;&lt;cmgt:text&gt;
 *      tags and split them off as two tokens, the text token and the
 *      token for the open tag.<BR>
 *  <LI>Each tag is marked with an ID of the form [PREFIX_]&lt;JSPFILENAME&gt;_&lt;NUMBER&gt;
 *      and a bundle picked up from the things found in the JSP file.<BR>
 *  <LI>Find all scriptlet calls to 'cmgtText' or 'cmgtTextBundle' and split the
 *      parameters to the calls out as tokens so that the values could be found
 *      and put into a properties file.<BR>
 *  <LI>Rewrite the file (previous version is preserved by renaming it to *.bak)<BR>
 *  <LI>When the '[-mark]' or '[-report]' options are chosen small changes are made
 *      to the copy of the file on disk, if '[-report]' option is chosen then 
 *      nothing is written back to disk it is only updated in memory.  The report
 *      generates a simple HTML report.<BR>
 *  <LI>When the '[-generate]' option is chosen the program generate properties
 *      files, with a routine to merge older properties files with new values found
 *      in JSP files.  <B>Be careful, the program is only as good as the HTML/SCRIPTLET
 *      parser used at the front end, if the parser doesn't work perfectly, like
 *      if an opening tag is not matched with a closing tag, the JSP file could be
 *      corrupted</B>.  Run it in <B>[-report]</B> mode first to review the changes.<BR>
 *  </OL>
 */
public class JspResourcer{

    private static final Logger log = LogManager.getLogger(JspResourcer.class);

    /**
     * Orders "key=value" lines by the trailing number of the key after its last underscore, e.g.
     * "cmgt_page_12=..." sorts as 12. Every line passed in must contain '='; a line without one
     * makes substring throw, and so do blank lines.
     */
    private class propFileComparator implements Comparator {

        public int compare(Object o1, Object o2){

            String left = (String)o1;
            String right = (String)o2;

            left = left.substring(0, left.indexOf('='));
            right = right.substring(0, right.indexOf('='));

            int l = getResourceNumber(left);
            int r = getResourceNumber(right);

            // Keys without a parsable number all map to -1, so they compare equal and keep no
            // defined order among themselves.
            return l-r;
        }
    }

    /** Token holding the parsed pieces of a cmgtText or cmgtTextBundle
     *  scriptlet call.
     */
    public class customToken extends Token {

        private String m_function = null;
        private String m_id = null;
        private String m_string = null;
        private String m_args = null;
        private String m_bundleName = null;

        public customToken(String function, String id, String string, String args, String bundle){

            // The token text is empty; getText is overridden to rebuild the call, so the parts
            // held here are what is written back.
            super("", TOK_EMBEDDEDRESOURCE);

            if ( function != null ) {
                m_function = function.trim();
            }

            if ( id != null ) {
                m_id = id.trim();
            }

            if ( string != null ) {
                m_string = string.trim();
            }

            if ( args != null ) {
                m_args = args.trim();
            }

            if ( bundle != null ) {
                m_bundleName = bundle.trim();
            }
        }

        /** Rebuild the text of the call from its parts
         */
        public String getText(){

            // With both the args and the bundle set the rebuilt call is
            // function(id,string,args,bundle). The order must match the parameter order that
            // splitScripletTokens parsed, or the rewritten JSP changes meaning.
            StringBuffer s = new StringBuffer();

            s.append(m_function).append("(");
            s.append(m_id).append(",").append(m_string);

            if ( m_args != null ) {
                s.append(",").append(m_args);
            }

            if ( m_bundleName != null ) {
                s.append(",").append(m_bundleName);
            }

            s.append(")");

            return s.toString();
        }

        public String getId(){
            return m_id;
        }

        public void setId(String newId){
            m_id = newId;
        }

        public String getBundle(){
            return m_bundleName;
        }

        public void setBundleName(String bundle){
            m_bundleName = bundle;
        }

        public String getString(){
            return m_string;
        }

        public String getFunction(){
            return m_function;
        }
    }

    protected static String m_idPrefix = "cmgt_";

    protected static String m_htmlOut = null;
    /**
     * A single report buffer is shared by every file processed in this run. init writes the
     * opening markup and generateReport writes the closing markup, so init must run first.
     */
    protected static StringWriter m_htmlBuffer = new StringWriter(8192);
    protected static PrintWriter m_htmlReport = new PrintWriter(m_htmlBuffer);

    protected static String m_packageName = "";
    protected static String m_outputPath = null;
    /**
     * These are single characters that are not resourced when they make up a whole text token or a
     * whole attribute value.
     */
    protected static String m_exclusionTokens = ";,.()[]*=\'\"|";

    /** Locale appended to the names of the generated properties files,
     *  e.g. en_US.
     */
    protected static String m_locale = "";

    /** When this is set the original JSP files are left alone and the
     *  changes are written to the .bak files instead.
     */
    protected static boolean m_debugging = false;
    protected static boolean m_mark = false;
    protected static boolean m_report = false;

    /** When set the properties are automatically generated, when not set
     *  the utility will rewrite the JSP files without localization tags.
     */
    protected static boolean m_buildProperties = false;

    /** Print lots of debug stuff ...
     */
    protected static boolean m_verbose = false;

    /** Print the command line arguments on standard output, very useful
     *  when trying to debug command line argument passing problems within
     *  the ANT file.
     */
    protected static boolean m_printArgs = false;

    protected static boolean m_pigLatin = false;

    /** This can contain a list of JSP file names that are processed,
     *  this is useful because a very long list of file names can't always
     *  be passed in on the command line.
     */
    protected static ArrayList m_fileList = null;

    /** Current path to the location where the JspResourcer program is being
     *  run from.
     */
    protected static File currentLocation = new File(".");

    /** Tokens found in JSP file.
     */
    protected ArrayList m_tokens = new ArrayList();

    /** This is where the localized text goes
     */
    protected Properties m_properties = new Properties();

    /** This is the current largest number used by the tag ID's generated
     *  for a particular JSP file.
     */
    protected int m_lastUsedIndex = -1;

    protected String m_resourceBundleName = null;
    protected String m_pageName = null;

    protected String m_curFile = null;

    protected static final int TOK_EMBEDDEDRESOURCE = -1;

    public static void init(){
        m_htmlReport.println("<html>");
        m_htmlReport.println("  <head>");
        m_htmlReport.println("    <title>Text String Runs found by the JspResourcer</title>");
        m_htmlReport.println("  </head>");
        m_htmlReport.println("  <body>");
        m_htmlReport.println("    <table border='1' width='100%'>");
    }

    public static void generateReport(){
        m_htmlReport.println("    </table>");
        m_htmlReport.println("  </body>");
        m_htmlReport.println("</html>");

        // m_htmlOut is used as a directory, and the report is written to jspreport.html inside it.
        writeFile(m_htmlOut + "/jspreport.html", m_htmlBuffer.getBuffer().toString());
    }

    /** Called by the application startup routine when command line arguments
     *  are processed.
     */

    public static boolean processArguments(String option){

        boolean exitProgram = false;

        if ( option.startsWith("-prefix:") ) {

            // "-prefix:" is 8 characters, so "-prefix:abc" becomes "abc" and then "abc_".
            m_idPrefix = option.substring(8);

            // if the prefix does not end with an underbar then append one
            if ( !m_idPrefix.endsWith("_") ) {
                m_idPrefix = m_idPrefix + "_";
            }

        } else if ( option.startsWith("-args") ) {

            m_printArgs = true;

        } else if ( option.startsWith("-piglatin") ) {

            m_pigLatin = true;

        } else if ( option.startsWith("-filelist:") ) {

            String files = option.substring(10);
            // The list is split on the platform path separator, which is ';' on Windows and ':'
            // elsewhere, not always on ';' as the usage text says.
            java.util.StringTokenizer st =
                new StringTokenizer(files, System.getProperty("path.separator"));

            m_fileList = new ArrayList();

            while ( st.hasMoreTokens() ){
                m_fileList.add(st.nextToken());
            }

        } else if ( option.startsWith("-debugging") ) {

            m_debugging = true;

        } else if ( option.startsWith("-v") ) {

            m_verbose = true;

        } else if ( option.startsWith("-mark") ) {

            // -mark rewrites files; -report marks only in memory. When both are given, the later
            // one wins.
            m_mark = true;
            m_report = false;

        } else if ( option.startsWith("-report") ) {

            m_mark = true;
            m_report = true;

        } else if ( option.startsWith("-package:") ) {

            m_packageName = option.substring(9);

        } else if ( option.startsWith("-html:") ) {

            m_htmlOut = option.substring(6);

        } else if ( option.startsWith("-locale:") ) {
            m_locale = option.substring(8);

        } else if ( option.startsWith("-output:") ) {

            // Backslashes are normalised so that constructPropsFileName can split the path on '/'.
            m_outputPath = option.substring(8).replace('\\', '/');

        } else if ( option.startsWith("-exclusions:") ) {

            m_exclusionTokens = option.substring(12);

        } else if ( option.startsWith("-generate") ) {

            m_buildProperties = true;

        } else {
            System.out.println("Usage: java -jar JspResourcer.jar [options] [filesNamesList] [@<responseFile>");
            System.out.println("  -args                 print out all arguments and exit");
            System.out.println("  -v                    verbose tracing");
            System.out.println("  -prefix:<idprefix>    default 'cmgt_'");
            System.out.println("  -debugging            leave original files alone, the .bak files will");
            System.out.println("                        contain all the changes");
            System.out.println("  -mark                 find text and mark with <cmgt:text ... >");
            System.out.println("  -report               same as -mark, but only report the changes, do not really");
            System.out.println("                        change anything on disk");
            System.out.println("  -html:<name>          optional directory where an HTML version of the report");
            System.out.println("                        should be created.  Only usefull with the -report switch");
            System.out.println("  -package:<name>       top level 'package name' for source bundles");
            System.out.println("  -output:<dirname>     path to the directory where the .properties files");
            System.out.println("                        should be created");
            System.out.println("  -locale:<n>           appends a local, ex: -locale:en_US will append _en_US");
            System.out.println("  -piglatin             generate piglatin properties (use with -generate)");
            System.out.println("  -generate             generate .properties files");
            System.out.println("  -filelist:<names>     a list of ; seperated file names");
            System.out.println("  -exclusions:<chars>   exclude the following chars as localizable text when");
            System.out.println("                        they occur by themselves default -execlusions:;,.()[]");
            System.out.println("  fileNamesList         one or more filenames");
            System.out.println("  <responseFile>        the name of a file that contains filenams that");
            System.out.println("                        should be resourced, e.g @arf where arf is a file");
            System.out.println("                        containing the names of other files where each");
            System.out.println("                        line in the file is a single filename.");
            System.out.println("  <chars>               a list of chars one right after the other");

            exitProgram = true;

        }

        return exitProgram;
    }

    /** Go about finding the properties files corresponding to a JSP file
     *  and loading it into a properties object.  If no file corresponding
     *  to the JSP file is found, the properties stay empty.
     */
    protected void loadProperties(String jspFile){

        // The name must contain ".jsp", or substring is passed -1 and throws. For "a/b.jsp" this
        // loads "a/bResources.properties", or with -locale:fr "a/bResources_fr.properties": the
        // file that updateProperties writes, which -output places under its own folder.
        String resourceBundleName = jspFile.substring(0, jspFile.indexOf(".jsp")) + "Resources" +
                ( m_locale.length() > 0 ? "_" + m_locale : "" ) + ".properties";

        if ( m_outputPath != null && m_buildProperties ) {
            resourceBundleName = constructPropsFileName(m_resourceBundleName);
        }

        try( FileInputStream in = new FileInputStream(resourceBundleName) ){
            m_properties.load(in);

            Enumeration keys = null;
            if ( (keys=m_properties.propertyNames())!= null )
                while ( keys.hasMoreElements() ){

                    String key = (String) keys.nextElement();
                    try{
                        // Only keys that are plain integers raise m_lastUsedIndex; keys with a
                        // prefix such as "cmgt_x_5" are skipped here.
                        int v = Integer.parseInt(key);
                        if ( v > m_lastUsedIndex )
                            m_lastUsedIndex = v;
                    }
                    catch ( NumberFormatException nfe ){
                        if (log.isDebugEnabled()) log.debug(nfe, nfe);
                    }
                }
        }
        catch( java.io.IOException ioee ){
            if (log.isDebugEnabled()) log.debug(ioee, ioee);
        }
    }


    /** Look at a token to see if it is <B>LOOKS LIKE</B> an opening
     *  'cmgt:text' type tag.
     */
    protected boolean getIsTextToken(Token aToken){

        String tokenText = aToken.getText();

        // TOK_HTML tokens are the tag tokens produced by HtmlTokenizer.
        if ( aToken.getType() == Token.TOK_HTML ) {
            if ( tokenText.startsWith("<cmgt:text") ) {
                return true;
            }
        }

        return false;
    }

    /** Look at a token to see if it is <B>LOOKS LIKE</B> a closing
     *  'cmgt:text' type tag.
     */
    protected boolean getIsTextEndToken(Token aToken){

        String tokenText = aToken.getText();

        if ( aToken.getType() == Token.TOK_HTML ) {
            if ( tokenText.startsWith("</cmgt:text") ) {
                return true;
            }
        }

        return false;
    }

    /** Look at a token to see if it has a wildcard ID attribute
     *  (id="*" or id='*').
     */
    protected boolean getHasWildcardId(Token aToken){

        if ( aToken.getText().indexOf("id=\"*\"") >= 0  ) {
            return true;
        }

        if ( aToken.getText().indexOf("id='*'") >= 0  ) {
            return true;
        }

        return false;
    }

    /** Look at a token to see if it is <B>LOOKS LIKE</B> an opening
     *  'cmgt:text' type tag and it has an ID attribute.<BR>
     *
     *  <font color='red'>Risk: we're assuming that if the id= is found and
     *  the id=* is not found then you don't have a string like this:</font><BR>
     *
     *  &lt;cmgt:text bundle='test'&gt;&quot;id=*&quot;</alt&gt;<BR>
     *
     *@param  aToken  Token that is examined
     *@return         index of token where 'id=' occurs or -1
     */
    protected int getIdIndex(Token aToken){

        int idx;

        if ( (idx=aToken.getText().indexOf("id=\"")) >= 0  ) {
            return idx;
        }

        if ( (idx=aToken.getText().indexOf("id='")) >= 0  ) {
            return idx;
        }

        return -1;
    }

    /** Grab the resource ID if it exists on the &lt;cmgt:text&gt; tag.  This will only
     *  work if the opening tag is really a '&lt;cmgt:text&gt;' tag.
     */
    protected String getResourceId(Token aToken){

        if ( getIsTextToken(aToken) ){

            String tokenText = aToken.getText();

            // Assumes the tag really has "id="; if it does not, idIndex is -1 and the character at
            // index 2 is examined instead.
            int idIndex = tokenText.indexOf("id="), idEnd;

            if ( tokenText.charAt(idIndex + 3) == '\'' ) { // look for single quote
                idEnd = tokenText.indexOf("'", idIndex + 4);
            } else { // fall in via double quote
                idEnd = tokenText.indexOf("\"", idIndex + 4);
            }

            // For <cmgt:text id='cmgt_page_3'> the id starts at idIndex+4, just after the quote,
            // and this returns "cmgt_page_3".
            String idText = tokenText.substring(idIndex + 4, idEnd);

            return idText;
        }

        return null;
    }

    /**
     *  Grab the bundle name from the 'bundle=' attribute of the &lt;cmgt:text&gt;
     *  tag (if it exists of course).  Since the opening and closing
     *  of the bundle parameter could be either single or double quotes
     *  the character immediately after the '=' decides if the contents
     *  end with a ' or a ".
     */
    protected String getBundleText(Token aToken){

        if ( getIsTextToken(aToken) ) {
            String tokenText = aToken.getText();

            int bundleIndex = tokenText.indexOf("bundle=");

            if ( bundleIndex >= 0 ) {

                int bundleEnd;

                // "bundle=" is 7 characters, so the quote sits at bundleIndex+7 and the value starts
                // at bundleIndex+8.
                if ( tokenText.charAt(bundleIndex + 7) == '\'' ) { // look for single quote
                    bundleEnd = tokenText.indexOf("'", bundleIndex + 8);

                } else { // fall in via double quote
                    bundleEnd = tokenText.indexOf("\"", bundleIndex + 8);
                }

                String bundleText = tokenText.substring(bundleIndex + 8, bundleEnd);

                return bundleText;
            }
        }

        return null;
    }


    /** Return the name of the bundle to create, the package name (if any)
     *  followed by the resource bundle name of the current JSP file.
     */
    protected String buildBundleName(){

        // determin what bundle name to use
        String currentBundle =null;

        if ( m_packageName.length() > 0 ) {
            currentBundle =  m_packageName + '.' + m_resourceBundleName;

        } else {
            currentBundle = m_resourceBundleName;
        }

        return currentBundle;
    }

    /** Check to see if the value of the BUNDLE attribute is the expected one
     *  for this JSP generated resource.
     *@param  tagBundle      bundle value found in <cmgt:text&gt;(on some element).
     *@return                if the bundle name as retrieved from the 'bundle='
     *                       element of a &lt;cmgt:text&gt; property file is equal for
     *                       the expected string (given the current environment and
     *                       setup paramaters).
     */
    protected boolean getIsCorrectBundle(String tagBundle) {

        if ( tagBundle != null ) {
              String currentBundle = buildBundleName();

            if ( currentBundle.equals(tagBundle) ) {
                return true;
            }
        }

        return false;
    }

    /** Check to see if the token has a bundle value that is the expected one
     *  for this JSP generated resource.
     *@param  aToken           Token to check
     *@return                if the bundle name as retrieved from the 'bundle='
     *                  element of a &lt;cmgt:text&gt; property file is equal for
     *                  the expected string (given the current environment and
     *                  setup paramaters).
     */
    protected boolean getIsCorrectBundle(Token aToken) {

        String tagBundle = getBundleText(aToken);

        if ( tagBundle != null ) {
            return getIsCorrectBundle(tagBundle);
        }

        return false;
    }

    /** Assuming a &lt;cmgt:text id='<package>_<number>'&gt;
     *  style format, grab the number that appears at the end of
     *  the id.
     */
    protected static int getResourceNumber(String id){

        int idx;

        if ( id != null ) {

            // For "cmgt_page_12" this returns 12. If there is no underscore or the tail is not
            // numeric, it returns -1, which never raises m_lastUsedIndex.
            if ( ( idx=id.lastIndexOf("_") ) >= 0  ) {

                try{
                    return Integer.parseInt(id.substring(idx + 1));
                }
                catch( NumberFormatException nfe ){
                    return -1;
                }
            }
        }

        return -1;
    }

    /** Grab the resource ID # (as a number) if it exists on one of the tags in
     *  the &lt;cmgt:text&gt;  call. This will only work if the opening tag is really a
     *  &lt;cmgt:text&gt; tag.
     */
    protected int getResourceNumber(Token aToken){

        String id = getResourceId(aToken);

        if ( id != null ) {
            return getResourceNumber(id);
        }

        return -1;
    }

    /** Read in one of the JSP files and parse it into its composite parts.
     *  The HtmlTokenizer class does most of the work.
     *  After this routine is called the file on disk is not changed
     *  only the memory image.
     *  @param  jspFile     Name of a file to read into the resourcer
     */
    protected void loadJspFile(String jspFile) throws IOException{

        HtmlTokenizer tokenizer = new HtmlTokenizer();

        try( FileReader f = new FileReader(jspFile);
             BufferedReader b = new BufferedReader(f) ){

            Token aToken = null;

            while ( (aToken=tokenizer.getToken(b)) != null ){

                if ( m_verbose ) {
                    System.err.println(aToken.getTypeName() + ":" + aToken.getText());
                }

                m_tokens.add(aToken);
            }
        }
        catch( Exception e ){
            e.printStackTrace();
            // a page that was not read whole is not written back
            throw e;
        }
    }

    /** Go through the token list and build a list containing
     *  tokens that were already marked with the cmgt:text
     *  tags.
     */
    protected ArrayList findTextTokens(){

        ArrayList ret = new ArrayList();

        for (int i = 0; i < m_tokens.size(); i++){

            Token aToken = (Token) m_tokens.get(i);

            if ( getIsTextToken(aToken) ) {

                if ( getHasWildcardId(aToken) ) {

                    // fix up this entry in place, the number assigned to it
                    // is given out later by fixupTokens
                } else {

                    // extract the resource number and track the highest one
                    // found, since we'll use the next higher as we go
                    // along.
                    String idText = getResourceId(aToken);
                    int n = getResourceNumber(idText);

                    if ( m_verbose ) {
                        System.err.println("Found RES#=" + n);
                    }

                    if ( n > m_lastUsedIndex ) {
                        m_lastUsedIndex = n;
                    }
                }

                ret.add(aToken);

            }

        } // for

        return ret;
    }

    protected int findStringEnd(String text, int idx){

        // Returns the index just past a closing '"' when idx is on an opening one; otherwise idx
        // is returned unchanged. A backslash skips the next character, so \" does not end the
        // string. An unterminated string runs off the end and throws.
        if ( text.charAt(idx) == '"' ) {

            idx++;

            while ( text.charAt(idx) != '"' ) {

                // ignore escaped strings in the searching process
                if ( text.charAt(idx) == '\\' ) {
                    idx+=2;
                } else {
                    idx++;
                }
            }
            // get the closing quote
            idx++;
        }

        return idx;
    }

    protected int skipOverWhitespace(String text, int idx){

        char ch = text.charAt(idx);

        // Throws if the text ends in whitespace, because there is no bound check on idx.
        while ( Token.WHITESPACE.indexOf(ch) >= 0 ) {
            idx++;
            ch = text.charAt(idx);
        }
        return idx;
    }

    /** Parse Scriplet tokens that contain:<BR>
     *  &lt;%= cmgtText(id, text) %&gt;
     *  or
     *  &lt;% = cmgtText(id, text, values) %&gt;
     *  Again IMPORTANT, this does not MODIFY the file on disk only
     *  the memory image.
     */
    protected void splitScripletTokens(){

        // split out the pieces of the &lg:cmgtText&gt call
        for (int i = 0; i < m_tokens.size(); i++){

            Token aToken = (Token) m_tokens.get(i);

            // skip all normal text tokens
            if ( !getIsTextToken(aToken) ) {

                String text = aToken.getText();

                int idx;
                int cnt = 0; // number of parameters seen

                // if the token contains 'cmgtText(' then process it.  However
                // beware that the call could be:
                //   cmgtText(<id>, <value>)
                // or
                //   cmgtText(<id>, <value>, <vparam>)

                if ( (idx=text.indexOf("cmgtText")) >= 0 ) {

                    String functionName = null;
                    String id = null;
                    String string = null;
                    String values = null;
                    String bundle = null;

                    // locate the open paranthesis
                    int marker = idx;


                    // deal with finer points of the cmgtText function call
                    int end = idx;

                    // There is no bound check; text containing "cmgtText" with no later '('
                    // throws, and the exception is caught by processFile.
                    while ( text.charAt(end) != '(' ) {
                        end++;
                    }

                    // The scan up to '(' also captures any spaces between the name and the
                    // parenthesis; trim removes them.
                    functionName = text.substring(marker, end).trim();

                    end++;

                    // check to see if there is a quote, if not it is the first
                    // mandatory paramater
                    end = skipOverWhitespace(text, end);

                    // The first argument is the id. It may be an unquoted expression or a quoted
                    // string, and commas inside quotes are skipped.
                    if ( text.charAt(end) != ')' ) {

                        marker = end;

                        char ch = text.charAt(end);
                        while ( ch != ')' && ch != ',' ) {

                            // search up to the next comma
                            if ( ch == '"' ) {
                                end = findStringEnd(text, end);
                            } else {
                                end++;
                            }

                            ch = text.charAt(end);
                        }

                        // grab the id
                        id = text.substring(marker, end);
                        cnt++;
                    }

                    // check to see if it is a comma
                    if ( text.charAt(end) == ',' ) {

                        end++;
                        end = skipOverWhitespace(text, end);

                        // check to see if it is a quote
                        // it could be a quoted string the solution is simple
                        // skip over each character until we find a non escaped quote
                        marker = end;

                        while ( text.charAt(end) != ')' && text.charAt(end) != ',' ) {

                            // cheap parsing logic where we just skip to the next quote
                            if ( text.charAt(end) == '"' ) {
                                end = findStringEnd(text, end);
                            } else {
                                end++;
                            }
                        }

                        string = text.substring(marker, end);
                        cnt++;
                    }

                    // check to see if it is a comma
                    if ( text.charAt(end) == ',' ) {

                        end++;
                        end = skipOverWhitespace(text, end);

                        // check to see if it is a quote
                        // we're cheating, we're assuming that the passed apart
                        // params are a quoted string, but remember that there
                        // could not be a comma or quote inside it
                        marker = end;

                        while ( text.charAt(end) != ')' && text.charAt(end) != ',' ) {

                            // cheap parsing logic where we just skip to the next quote
                            if ( text.charAt(end) == '"' ) {
                                end = findStringEnd(text, end);
                            } else {
                                end++;
                            }
                        }

                        values = text.substring(marker, end);
                        cnt++;
                    }

                    // check to see if it is a comma
                    if ( text.charAt(end) == ',' ) {

                        end++;
                        end = skipOverWhitespace(text, end);

                        marker = end;

                        while ( text.charAt(end) != ')' && text.charAt(end) != ',' ) {

                            // cheap parsing logic where we just skip to the next quote
                            if ( text.charAt(end) == '"' ) {
                                end = findStringEnd(text, end);
                            } else {
                                end++;
                            }
                        }

                        bundle = text.substring(marker, end);
                        cnt++;
                    }

                    // verify we have a closing paranthesis
                    if ( text.charAt(end) != ')' ) {
                        System.out.println("JspResourcer: Badly formed call to cmgtText[Bundle] function");
                    } else {
                        end++;
                    }

                    // found the code marker, now create 3
                    // tokens, the first one is the one up to
                    // the code, second is the code, the third
                    // is the remainder of the text found in ATOKEN

                    String left = text.substring(0, idx);
                    String right = text.substring(end);

                    Token textToken = null;

                    if( functionName.equals("cmgtText") ) {
                        textToken = new customToken(functionName, id, string, values, null);
                    } else {

                        // was cmgtTextBundle
                        if( cnt == 3 ) {
                            textToken = new customToken(functionName, id, string, null, values);
                        } else {
                            textToken = new customToken(functionName, id, string, values, bundle);
                        }
                    }

                    Token restOfText = new Token(right, aToken.getType());

                    // the original token keeps only the text before the call
                    aToken.setText(left);

                    // insert the call and the remainder of the text
                    // into the tokens like so:
                    //   [orignal][parsedCall][restOfText]
                    m_tokens.add(i + 1, textToken);
                    m_tokens.add(i + 2, restOfText);

                    // next iteration look at the remainder of the text.
                    i++;
                }

            } // is text token
        } // for
    }

    /** Split &lt;cmgt:text id=...&gt;...&lt;/cmgt:text&gt; elements that are
     *  embedded inside other tokens, for example in an attribute value like
     *  &lt;img src="../images/icons/icon_listAdd.gif" alt="&lt;cmgt:text id='JSPPR_BB_SF_12'&gt;Select Desired Techniques&lt;/cmgt:text&gt;"&gt;
     *  into separate start tag, text and end tag tokens.
     */
    protected void splitEmbeddedTags(){

        int i = 0;

        // split the embedded tags from the rest of the tag
        // made the assumption (a no-brainer) that there
        // could not be embedded tags within the content
        // part of the embedded cmgt:text tag. If no closing
        // tag is found a warning is printed.

        while ( i < m_tokens.size() ) {

            Token aToken = (Token) m_tokens.get(i);

            if ( !getIsTextToken(aToken) ) {

                String text = aToken.getText();

                // make sure that id= or id=' comes right
                // after the <cmgt:text ..... tag
                int idx = text.indexOf("<cmgt:text id=\'") , idx2;

                if (    ( (idx2 = text.indexOf("<cmgt:text id=\"")) >= 0 ) &&
                        (  idx2 < idx )
                    ) {
                    idx = idx2;
                }

                if ( (idx == -1) && ( idx2 >= 0 ) ) {
                    idx = idx2;
                }

                if ( idx >= 0 ) {

                    int end = text.indexOf("</cmgt:text>", idx);

                    if ( end >= 0 ) {

                        // got three elements
                        String left = text.substring(0, idx);
                        // middle is the content between the opening tag's '>' and the closing tag.
                        // The outer text keeps whatever comes after the end tag's '>'.
                        String middle = text.substring(text.indexOf(">", idx)+1, end);
                        String right = text.substring(text.indexOf(">", end)+1);

                        Token startTextTag = new Token( text.substring(idx, text.indexOf(">", idx) + 1), Token.TOK_HTML);
                        Token textToken = new Token(middle, Token.TOK_TEXT);
                        Token endTextTag = new Token("</cmgt:text>", Token.TOK_HTML);

                        Token restOfText = new Token(right, aToken.getType());

                        // Reset the token, take it all out of the original
                        // so when the string is rebuilt it won't be embedded.
                        aToken.setText(left);

                        // insert the call and the remainder of the text
                        // into the tokens like so:
                        //   [orignal][cmgt:text][text][/cmgt:text][restOfText]
                        m_tokens.add(i + 1, startTextTag);
                        m_tokens.add(i + 2, textToken);
                        m_tokens.add(i + 3, endTextTag);
                        m_tokens.add(i + 4, restOfText);

                        if ( m_verbose ) {
                            for (int j = i + 1; j < i + 5; j++){
                                Token t = (Token) m_tokens.get(j);
                                System.out.println("JspResourcer: FOUND: '" + t.getText());
                            }
                        }

                        // The id check is made on the middle text token, not on the tag, so
                        // getResourceId sees a non-tag and returns null. getResourceNumber(null)
                        // is then -1.
                        if ( !getHasWildcardId(textToken) ) {

                            // extract the resource number and track the highest one
                            // found, since we'll use the next higher as we go
                            // along.
                            String idText = getResourceId(textToken);
                            int n = getResourceNumber(idText);

                            if ( n > m_lastUsedIndex ) {
                                m_lastUsedIndex = n;
                            }
                        }

                    } else {
                        System.out.println("JspResourcer: No </cmgt:text> found in embedded text tag");
                    }
                } // if 'cmgt:text' is there
            } // if not text token

            // move the counter
            i++;

        } // for each token
    }

    /** Split embedded cmgt:text tags and cmgtText scriptlet calls
     *  out of the current list of tokens into tokens of their own.<BR>
     *
     *  After this routine is called the file on disk is not
     *  changed only the memory image.
     */
    protected void splitTokens(){

        // parse out embedded cmgt:text tags from the
        // various HTML elements.  A complicated example
        // of what could be found here:
        //
        //<img src="../images/icons/icon_listAdd.gif" alt="<cmgt:text id='JSPPR_BB_SF_12'>Select Desired Techniques</cmgt:text>"><cmgt:text id='JSPPR_BB_SF_14'>Select Designed Techniques</cmgt:text>
        //

        splitEmbeddedTags();

        // parse the scriplets to the cmgtText functions
        // after the marked text blocks, just in case there
        // are scriplet values found in the text.
        splitScripletTokens();
    }

    protected String stripQuotes(String s) {

        String ret = s;

        // Strips at most one leading and one trailing double quote. Null passes through unchanged,
        // which lets callers handle a missing bundle.
        if ( ret != null ) {

            if ( ret.startsWith("\"") ) {
                ret = ret.substring(1);
            }

            if ( ret.endsWith("\"") ) {
                ret = ret.substring(0, ret.length()-1);
            }
        }

        return ret;
    }

    /**
     * The order of the three passes matters. Existing scriptlet ids raise m_lastUsedIndex first,
     * then wildcard tags and then wildcard calls take successive numbers, so no new id collides
     * with one already used in the file.
     */
    protected void fixupTokens(ArrayList textTokens){

        // Look back through the list of tokens that represent text blocks and change all
        // the IDs into something meaningful,
        //
        // 1. examine the parsed Java scriplet tokens for used resource numbers
        // 2. give the marked &lg:cmgt:text tags with a '*' ID a resource number
        // 3. give the parsed Java scriplet tokens with a '*' ID a resource number

        int i;

        for (i = 0; i < m_tokens.size(); i++){

            Token t = (Token) m_tokens.get(i);

            if ( t.getType() == TOK_EMBEDDEDRESOURCE ){

                try {

                    customToken aToken = (customToken) t;

                    String id = stripQuotes(aToken.getId());

                    // Throws if the call had no id. The catch here reports the token, but the same
                    // call throws uncaught in pass 3 further down.
                    if ( !id.equals("*") ) {
                        // process 1 ...
                        int n = getResourceNumber(id);
                        if ( n > m_lastUsedIndex ) {
                            m_lastUsedIndex = n;
                        }
                    }

                } catch ( Exception e ) {
                    System.out.println("JspResourcer: in file '" + m_curFile + "' can't handle token '" + t.getText() + "'");
                }

            }
        }


        // 2. Look through the list of cmgt:text tokens for wildcard IDs

        for (i = 0; i < textTokens.size(); i++){

            Token aToken = (Token)textTokens.get(i);

            if ( getHasWildcardId(aToken) ) {

                String tokenText = aToken.getText();

                // For id='*' the text is cut just after "id=". The quoted wildcard is replaced
                // with a quoted generated id plus a bundle attribute. For example, page "x/y" with
                // index 7 gives id='cmgt_x/y_7'.
                int idIndex = tokenText.indexOf("id="), idEnd = -1;

                String leftPart = tokenText.substring(0, idIndex + 3);

                if ( tokenText.charAt(idIndex + 3) == '\'' ) { // look for single quote
                    idEnd = tokenText.indexOf("'", idIndex + 4);

                } else { // fall in via double quote
                    idEnd = tokenText.indexOf("\"", idIndex + 4);
                }

                if ( idEnd >= 0 ) {

                    // a '*' was put in to tell the parsing
                    // routine that it needs to generate the ID
                    // at the particular location.

                    String rightPart = tokenText.substring(idEnd + 1, tokenText.length());

                    m_lastUsedIndex++;

                    // construct the final version of the ID using the page prefix -
                    // and then the current highest ID and finally tack on whatever bundle
                    // name tag was supplied
                    String newText = null;

                    if ( getBundleText(aToken) != null ) {
                        // a tag that names its own bundle keeps it
                        newText = leftPart + '\'' + m_idPrefix + m_pageName + '_' + m_lastUsedIndex +
                            '\'' + rightPart;
                    } else if ( m_packageName.length() > 0 ) {
                        newText = leftPart + '\'' + m_idPrefix + m_pageName + '_' + m_lastUsedIndex +
                            "' bundle='" + m_packageName + '.' + m_resourceBundleName + '\'' + rightPart;
                    } else {
                        newText = leftPart +
                            '\'' + m_idPrefix + m_pageName + '_' + m_lastUsedIndex +
                            "' bundle='" + m_resourceBundleName + '\'' + rightPart;
                    }

                    // fix up the token in place ...
                    aToken.setText(newText);

                } else {
                    System.out.println("JspResourcer: in file '" + m_curFile + "' can't handle token '" + tokenText + "'");
                }

            } // if it needs fixing

        } // for each cmgt:text token

        // 3. Look back through the list of tokens the second
        //    time and give the scriplet calls with a '*' ID
        //    a resource number now

        for (i = 0; i < m_tokens.size(); i++){

            Token t = (Token) m_tokens.get(i);

            if ( t.getType() == TOK_EMBEDDEDRESOURCE ){

                customToken aToken = (customToken) t;

                String id = stripQuotes(aToken.getId());
                String bundle = stripQuotes(aToken.getBundle());

                // check to see if the ID needs to be generated and that the
                // bundle is compatible with the current overall resourcing goals.
                if ( id.equals("*") &&  ( (bundle==null) || (bundle.length()==0) || getIsCorrectBundle(bundle) ) ) {

                    m_lastUsedIndex++;

                    // construct the final version of the ID using the page prefix -
                    // and then the current highest ID
                    String newId = null;

                    if ( m_packageName.length() > 0 ) {
                        newId = "\"" + m_idPrefix + m_pageName + '_' + m_lastUsedIndex + "\"";
                    } else {
                        newId = "\"" + m_idPrefix + m_pageName + '_' + m_lastUsedIndex + "\"";
                    }

                    // set the bundle name if there is none
                    if ( (bundle==null) || (bundle.length()==0) ) {

                        // the cmgtTextBundle call needs the generated bundle name,
                        // this only works when the name of the bundle matches the
                        // package/filename hierarchy of the input filename.

                        if ( aToken.getFunction().equals("cmgtTextBundle") ) {
                            aToken.setBundleName("\"" + buildBundleName() + "\"");
                        }
                    }

                    aToken.setId(newId);

                } // if needs an ID
            } // if javascript like thing
        } // for each token
    }

    /**  Determine the name of the resource bundle to create
     */
    protected void createBundleName(String jspFile){

        // Path separators become dots, so "a/b/c.jsp" gives the bundle name "a.b.cResources". The
        // name must contain ".jsp".
        String propsFileName = jspFile.replace('\\', '/');

        propsFileName = propsFileName.replace('/','.');

        m_resourceBundleName =  propsFileName.substring(0, propsFileName.indexOf(".jsp")) + "Resources";
    }

    /** Build a file name on the file system representing the properties
     *  file to output including the package hierarchy.
     */
    protected String constructPropsFileName(String className){

        String path = null, fileName = null;
        String ret = null;

        // Requires -output to have been given; m_outputPath is null otherwise. updateProperties
        // calls this only when it is set.
        if ( m_outputPath.endsWith("/") ) {
            path = m_outputPath + className.replace('.', '/');
        } else {
            path = m_outputPath + '/' + className.replace('.', '/');
        }

        // at this point we probably have a string similar to c:/I18N/Testing/LOCALE/mypackage/packagename
        // and we have to make two decisions, first is knowing where the filename ends and about
        // inserting the locale name (which is optional), in addition also remember that
        // m_outputPath  may contain an entirely absolute path like C:\blah\blah\blah\output

        // break the path into its component parts so that the last one becomes
        // the filename, then build back the filename.

        int idx;

        if ( (idx=path.lastIndexOf('/')) >= 0 ) {

            if ( m_locale.length() > 0 ) {
                // For class "a.bResources", output "out" and locale en_US this yields
                // "out/a/bResources_en_US.properties".
                fileName = path.substring(idx+1) + '_' + m_locale + ".properties";
            } else {
                fileName = path.substring(idx+1) + ".properties";
            }

            path = path.substring(0, idx);

        } else { // no '/', just append it ...

            if ( m_locale.length() > 0 ) {
                fileName = path + '_' + m_locale + ".properties";
            } else {
                fileName = path + ".properties";
            }

            path = ".";
        }

        // ensure that the path exists
        File fileSystem = new File(path);
        fileSystem.mkdirs();

        // have a good file name and path now put it all back together ...
        if ( path.endsWith("/") ) {
            ret = path + fileName;
        } else {
            ret = path + '/' + fileName;
        }

        return ret;
    }

    /**  Grab the just written out properties file and sort all
     *  the various entries into the order that they were being
     *  created.
     */
    protected void sortFile(String fileName) throws FileNotFoundException, IOException{

        FileReader reader = new FileReader(fileName);
        BufferedReader br = new BufferedReader(reader);

        ArrayList comments = new ArrayList();
        ArrayList contents = new ArrayList();

        String line = null;
        int i = 0;

        // slurp up the contents of the file
        while ( (line=br.readLine()) != null ) {

            // trim returns a new string that is discarded here, so lines keep their original
            // whitespace.
            line.trim();

            // Properties.store writes its header and timestamp as '#' lines; these are kept at the
            // top, ahead of the sorted entries.
            if ( line.startsWith("#") ) {
                comments.add(line);
            } else {
                contents.add(line);
            }
        }

        br.close();
        reader.close();

        FileWriter writer = new FileWriter(fileName);
        PrintWriter pw = new PrintWriter(writer);

        // now sort out the various entries ...
        //

        Object[] contentArray = contents.toArray();
        Arrays.sort(contentArray, new propFileComparator());

        for (i = 0; i < comments.size(); i++){
            pw.println( comments.get(i));
        }

        for (i = 0; i < contentArray.length; i++){
            String s = (String) contentArray[i];
            if ( (s != null) && (s.length() > 0) ) {
                pw.println( s );
            }
        }

        pw.close();
        writer.close();
    }

    /** Parse out a call to cmgtText and return the last index
     *  before the closing paranthesis runs out.
     */
    protected int parseScripletCmgtTextCall(String text, int idx){

        int aChar;

        // Returns the position just after the closing ')' of the call that starts at idx.
        int pos = idx;

        aChar = text.charAt(pos++);

        while ( aChar != ')' ) {

            // check for a string
            if ( aChar == '"' ) {

                // inline string
                while ( aChar != '"' ) {

                    // skip escaped quotes
                    if ( aChar == '\\' ) {
                        pos += 2;
                    }
                    aChar = text.charAt(pos++);
                }

                aChar = text.charAt(pos++);
            } else {
                aChar = text.charAt(pos++);
            }
        }

        return pos;
    }

    protected String stripOutParamText(String text){
        int idx;
        String ret = text;

        // strip out any references to paramtext from the string
        while( (idx=ret.indexOf("<cmgt:paramtext")) >= 0 ) {

            String newText;

            // The search always starts from the beginning, so it pairs the first opening tag with
            // the first closing tag.
            int end = ret.indexOf("</cmgt:paramtext>");

            if ( end >= 0 ) {
                // Moves end past the '>' of the closing tag, so the whole element including its
                // content is removed.
                end = ret.indexOf(">", end+1)+1;

                newText = ret.substring(0, idx) + ret.substring(end);
                ret = newText;

            } else {
                System.out.println("JspResourcer: No </cmgt:paramtext> found");
                break;
            }
        }

        return ret;
    }

    /** Grab the generated properties and inset them into a properties file.
     *  NOTE: the tricky part here is that the properties always
     *  put glob on the comments line, so to speak.
     */
    protected void updateProperties(String jspFile){

        Iterator tokIterator = m_tokens.iterator();

        String fileName = null;

        if ( m_outputPath == null ) {

            // get the current path,

            int idx = jspFile.lastIndexOf(".jsp");

            if ( idx >= 0 ) {

                if ( m_locale.length() > 0 ) {
                    fileName = jspFile.substring(0, idx) + "Resources_" + m_locale + ".properties";
                } else {
                    fileName = jspFile.substring(0, idx) + "Resources.properties";
                }
            }

        } else {

            // The target file sits next to the JSP unless -output is given. If the name lacks
            // ".jsp" and there is no output path, fileName stays null and the write below fails.
            fileName = constructPropsFileName(m_resourceBundleName);
        }

        // keep iterating through the tokens looking for ones that start with
        // &lt;cmgt:text and keep both it and the &lt;cmgt:text id='...' &gt; &lt;/cmgt:text&gt; or subsequent
        // tokens until the one you see is &lt;/cmgt:text&gt;
        while( tokIterator.hasNext() ) {
            Token aToken = (Token) tokIterator.next();

            try{
                if ( getIsTextToken(aToken)  && getIsCorrectBundle(aToken) ) {

                    // put the actual KEY text and CONTENT text into a
                    // properties object, with any <cmgt:paramtext> elements
                    // stripped out of the content

                    String key = getResourceId(aToken);

                    // The id "!" opts a tag or call out of the properties file.
                    if ( !key.equals("!") ) {

                        // reset variables and move onto next token
                        StringBuffer b = new StringBuffer();
                        Token betweenToken = null;
                        String oldText = null;

                        // This consumes the tokens up to the closing tag from the shared iterator,
                        // so the outer loop continues after the </cmgt:text>.
                        while( tokIterator.hasNext() ) {

                            // look for the closing </cmgt:text> tag
                            betweenToken = (Token) tokIterator.next();

                            if ( getIsTextEndToken(betweenToken) ) {
                                break;
                            } else {
                                b.append(betweenToken.getText());
                            }
                        }

                        String betweenText = stripOutParamText(b.toString());

                        // check to see if it already exists in the properties table.
                        // print out a message if it already exists.
                        if ( (oldText = (String)m_properties.get(key)) != null ) {
                            if ( !oldText.equals(betweenText) ) {
                                System.out.println("JspResourcer: WARNING: resource ID='" + key + "'is duplicated\n" +
                                                "WARNING: Old value='" + oldText + "'\n" +
                                                "WARNING: New value='" + betweenText + "'"
                                    );

                            }
                        }

                        // check to see if there is still a \" (indicating an escaped quote)
                        // and strip it out of the betweenText
                        int quoteIdx;

                        // Each \" in the collected text becomes a plain ", so the stored value
                        // holds the quote itself.
                        while( (quoteIdx=betweenText.indexOf("\\\"")) >= 0 ){

                            String rep = betweenText.substring(0, quoteIdx) + "\"" + betweenText.substring(quoteIdx+2);

                            betweenText = rep;
                        }

                        // if we're in the process of creating piglatin, then we need to
                        // translate the value to piglatin so that folks can debug the
                        // application
                        if ( m_pigLatin ) {
                            m_properties.put(key, PigLatinTranslator.translate(betweenText));
                        } else {
                            m_properties.put(key, betweenText);
                        }
                    }

                } else {

                    if ( aToken.getType() == TOK_EMBEDDEDRESOURCE ) {
                        // process the custom tokens

                        customToken t = (customToken)aToken;

                        String key = stripQuotes(t.getId());
                        String text = stripQuotes(t.getString());
                        String bundle = stripQuotes(t.getBundle());

                        // the text comes back surrounded by quotes

                        // check to see if it already exists in the properties table.
                        // print out a message if it already exists.

                        String oldText = null;

                        if ( (bundle==null) || getIsCorrectBundle(bundle) ) {

                            if ( !key.equals("!") ) {
                                if ( (oldText = (String)m_properties.get(key)) != null ) {
                                    if ( !oldText.equals(text) ) {
                                        System.out.println("JspResourcer: WARNING: resource ID='" + key + "'is duplicated\n" +
                                                        "WARNING: Old value='" + oldText + "'\n" +
                                                        "WARNING: New value='" + text + "'"
                                            );
                                    }
                                }

                                // check to see if there is still a \" (indicating an escaped quote)
                                // and strip it out of the text
                                int quoteIdx;

                                while( (quoteIdx=text.indexOf("\\\"")) >= 0 ){

                                    String rep = text.substring(0, quoteIdx) + "\"" + text.substring(quoteIdx+2);

                                    text = rep;
                                }

                                // if we're in the process of creating piglatin, then we need to
                                // translate the value to piglatin so that folks can debug the
                                // application
                                if ( m_pigLatin ) {
                                    m_properties.put(key, PigLatinTranslator.translate(text));
                                } else {
                                    m_properties.put(key, text);
                                }
                            }
                        }
                    }

                } // if-else

            }
            catch( Exception e ){
                System.out.println("JspResourcer:  in file '" + m_curFile + "' can't handle token '" + aToken.getText() + "'");
            }
        }

        // dump properties into a file ...
        try{

            File makePath = new File(fileName).getAbsoluteFile().getParentFile();
            makePath.mkdirs();

            System.out.println("Generating '" + fileName + "'");

            FileOutputStream out = new FileOutputStream(fileName);
            // Properties.store writes in hash order; sortFile then reorders the entries by
            // resource number.
            m_properties.store(out, "This file is generated by the JspResourcer");
            out.close();

            // make the file sorted in the same order that the JspResourcer
            // noticed everthing
            sortFile(fileName);
        }
        catch( FileNotFoundException fnfe ){
            if (log.isDebugEnabled()) log.debug(fnfe, fnfe);
        }
        catch( IOException ioe ){
            if (log.isDebugEnabled()) log.debug(ioe, ioe);
        }
    }

    /** Read the contents of a file into a string.
     */
    private String readFile(String fileName){

        StringBuffer contents = new StringBuffer();
        String ret = null;

        try{
            FileReader r = new FileReader(fileName);
            char[] buf = new char[8192];
            int bytesRead;

            // Returns null when the file can't be read. writeNewJspFile then throws on length(),
            // and processFile catches it.
            while ( (bytesRead=r.read(buf)) > 0 ) {
                contents.append(buf, 0, bytesRead);
            }

            r.close();

            ret = contents.toString();
        }
        catch( Exception e ){
            if (log.isDebugEnabled()) log.debug(e, e);
        }

        return ret;
    }

    private static void writeFile(String fileName, String contents){

        try{

            FileWriter fr = new FileWriter(fileName);

            fr.write(contents);
            fr.flush();
            fr.close();
        }
        catch ( Exception e ) {
            System.out.println("ERROR: JspResourcer generator unable to write to file '"
                                + fileName + "'");
        }
    }

    protected ArrayList splitLines(String lines){

        ArrayList ret = new ArrayList();

        // break up the string into a set of lines which correspond
        // to the available report slots
        StringTokenizer tokenizer = new StringTokenizer(lines, "\r\n");

        while ( tokenizer.hasMoreTokens() ) {
            String tok = tokenizer.nextToken();
            ret.add(tok);
        }

        return ret;
    }

    /** Take a pair of ArrayLists and find the next location where
     *  the contents of both differ.
     */
    protected int findFirstDifference(int startAt, ArrayList beforeLines, ArrayList afterLines){

        int i;
        // Lines are compared by position only, so an inserted or removed line shows every
        // following line as different. afterLines must be at least as long as beforeLines.
        for (i = startAt; i < beforeLines.size(); i++){

            String beforeLine = (String)beforeLines.get(i);
            String afterLine = (String)afterLines.get(i);

            if ( beforeLine != null && afterLine != null )
                if ( !beforeLine.equals(afterLine) )
                    return i;
        }

        return -1;

    }

    /** Take a pair of ArrayLists and find the next location where
     *  the contents of both are equivalent.
     */
    protected int findEndDifference(int startAt, ArrayList beforeLines, ArrayList afterLines){

        int i;
        for (i = startAt; i < beforeLines.size(); i++){

            String beforeLine = (String)beforeLines.get(i);
            String afterLine = (String)afterLines.get(i);

            if ( beforeLine != null && afterLine != null )
                if ( beforeLine.equals(afterLine) )
                    return i;
        }

        return -1;

    }

    protected String padIndex(int index){

        String ret = "" + index;

        while ( ret.length() < 6 )
            ret = " " + ret;

        return ret;
    }

    public static String escapeHtml(String src){

        StringBuffer buffer = new StringBuffer();

        for (int ii = 0; ii < src.length(); ii++){

            char c = src.charAt(ii);
            switch (c){
                case '&': buffer.append("&amp;");
                        break;
                case '<': buffer.append("&lt;");
                        break;
                case '>': buffer.append("&gt;");
                        break;
                default: buffer.append(c);
                        break;
            } // switch

        } // for

        // Only &, < and > are escaped, which is enough for element content but not for attribute
        // values.
        return "<code><font size='-1'>" + buffer.toString() + "</font></code>";
    }

    /** Simple little change analysis report, for now this will just
     *  spit out the differences for each line.
     */
    protected void generateReport(String fileName, String begin, String after){

        int count = 0;
        int beginIndex = 0;
        int endIndex = 0;

        ArrayList beginLines = splitLines(begin);
        ArrayList afterLines = splitLines(after);

        System.out.println("JspResourcer: ===================================");
        System.out.println("JspResourcer: differences in " + fileName);

        m_htmlReport.println("      <tr bgcolor='cyan'>");
        m_htmlReport.println("        <td colspan='2'><center><bold>" + fileName + "</bold></center></td>");
        m_htmlReport.println("      </tr>");

        m_htmlReport.println("      <tr bgcolor='cyan'>");
        m_htmlReport.println("        <td>range</td><td>difference</td>");
        m_htmlReport.println("      </tr>");

        // Walk from beginIndex to endIndex, checking for the end of the chunk of differences
        while ( (beginIndex = findFirstDifference(beginIndex, beginLines, afterLines)) >= 0 ) {

            endIndex = findEndDifference(beginIndex+1, beginLines, afterLines);

            // the differences run up to the last line
            if ( endIndex < 0 ) {
                endIndex = beginLines.size();
            }

            if ( count++ > 0 )
                System.out.println("JspResourcer: -----------------------------------");

            if ( beginIndex+1 == endIndex ) {

                String beforeLine = (String)beginLines.get(beginIndex);
                String afterLine = (String)afterLines.get(beginIndex);

                System.out.println("JspResourcer:   " + padIndex(beginIndex) + "   < " + beforeLine );
                System.out.println("JspResourcer:   " + padIndex(beginIndex) + "   > " + afterLine );

                m_htmlReport.println("      <tr>");
                m_htmlReport.println("        <td>" + beginIndex + "</td>");

                m_htmlReport.println("        <td><table border='1' width='100%'><tr><td width='10'>-</td><td>" +
                    escapeHtml(beforeLine) +
                    "</td></tr>");
                m_htmlReport.println("        <tr><td width='10'>+</td><td>" +
                    escapeHtml(afterLine) +
                    "</td></tr></table></td>");
                m_htmlReport.println("      </tr>");

            } else {

                String beforeLine, afterLine;
                int i;

                System.out.println("JspResourcer: differences between lines (" +
                                    beginIndex + "," + (endIndex-1) + ")");

                m_htmlReport.println("      <tr>");
                m_htmlReport.println("        <td>" + beginIndex + " - " + (endIndex-1) + "</td>");
                m_htmlReport.println("        <td>");
                m_htmlReport.println("          <table border='1' width='100%'>");

                m_htmlReport.println("            <tr><td width='10'>-</td><td>");

                for (i = beginIndex; i < endIndex; i++){
                    beforeLine = (String)beginLines.get(i);
                    System.out.println("JspResourcer:            < " + beforeLine );

                    if ( i+1 < endIndex )
                        m_htmlReport.println(escapeHtml(beforeLine) + "<br>");
                    else
                        m_htmlReport.println(escapeHtml(beforeLine));
                }

                m_htmlReport.println("            </td></tr>");
                m_htmlReport.println("            <tr><td width='10'>+</td><td>");

                System.out.println("JspResourcer:        ---------");

                for (i = beginIndex; i < endIndex; i++){
                    afterLine = (String)afterLines.get(i);

                    System.out.println("JspResourcer:            > " + afterLine );

                    if ( i+1 < endIndex )
                        m_htmlReport.println(escapeHtml(afterLine) + "<br>");
                    else
                        m_htmlReport.println(escapeHtml(afterLine));
                }

                m_htmlReport.println("            </td></tr>");
                m_htmlReport.println("          </table>");
                m_htmlReport.println("        </td>");
                m_htmlReport.println("      </tr>");
            }


            // set index so the next pass through the while moves onto the
            // next start segment
            beginIndex = endIndex+1;
        }
    }

    /**  Now that the tokens have been parsed, write out the new version of
     *   the JSP file.
     *  <B>WARNING:</B> If m_report is set, then the application is changing the
     *  JSP file in memory, however there is no .bak file being written out
     */
    protected void writeNewJspFile(String jspFile){

        String originalContents = null;

        originalContents = readFile(jspFile);

        File newName = new File(jspFile + ".bak");
        File oldFile = new File(jspFile);

        // now print out the new version of the .jsp file
        StringWriter out = new StringWriter(8192);

        String newString = null;

        for (int i = 0; i < m_tokens.size(); i++){
            Token aToken = (Token) m_tokens.get(i);

            // normal tagged markup content
            out.write(aToken.getText());
        }

        newString = out.getBuffer().toString();

        // if newString has the same length and it matches return without touching
        // anything on disk
        if ( (originalContents.length() != newString.length()) ||
             (!originalContents.equals(newString)) ) {

            if ( m_report ) {
                generateReport(jspFile, originalContents, newString);
            } else if ( m_debugging ) {
                writeFile(newName.getPath(), newString);
            } else {

                // remove any previous .bak file and keep the original as the new one
                newName.delete();
                oldFile.renameTo(newName);

                // now export the marked version of the file
                writeFile(oldFile.getPath(), newString);
            }
        }
    }

    /** Check if the token is an opening or closing tag of the given
     *  element, and if so whether the token next to it (forward or,
     *  with 'backup', backward) can be part of a text run.
     */
    protected boolean checkTag(int tokenIdx, String tag, boolean backup){

        // An opening tag matches both "<p>" and "<p ...", so "<pre>" does not match "p". The
        // comparison is on lowercased text.
        String completeStart = "<" + tag + '>';
        String partialStart = "<" + tag + ' ';
        String end = "</" + tag + '>';

        Token aToken = (Token)m_tokens.get(tokenIdx);

        String text = aToken.getText().toLowerCase();

        // look for an opening tag
        if (    (text.equals(completeStart)) ||
                (text.startsWith(partialStart))
            ) {

            // if backup mode isn't set then walk forward over the
            // element and see if the token after the end of the
            // element is something we're willing to surround with the
            // cmgt:text tag, sounds like very basic parsing to me.

            if ( backup ) {
                return true;
            } else {
                // Moving forward, an opening inline tag counts only if the token after it also
                // belongs to the run. Moving backward, a closing tag counts only if the token
                // before it does. This recursion keeps runs from starting on a closing tag or
                // ending on an opening one.
                return getIsResourceToken(tokenIdx+1, backup);
            }

        } else if ( text.equals(end) ) {

            // if backup is set then walk back over the
            // token and see if it is perhaps something we
            // will deal with.  For example the </P> backup
            if ( backup ) {
                return getIsResourceToken(tokenIdx-1, backup);
            } else {
                return true;
            }
        }

        return false;
    }

    /** Look at the token and determine if it can be part of a run of text
     *  to be resourced.
     */
    protected boolean getIsResourceToken(int tokenIdx, boolean backup){

        Token aToken = (Token)m_tokens.get(tokenIdx);

        // text, whitespace and entity tokens are the most obvious ones to
        // look for, other HTML tag stuff doesn't count.
        //
        if (    (aToken.getType() == Token.TOK_TEXT) ||
                (aToken.getType() == Token.TOK_WHITESPACE) ||
                (aToken.getType() == Token.TOK_ENTITY)
            ) {

            return true;

        } else if ( aToken.getType() == Token.TOK_HTML ) {

            // all these tag should be ok to be resourced ...
            if (    checkTag(tokenIdx, "p", backup) ||
                    checkTag(tokenIdx, "b", backup) ||
                    checkTag(tokenIdx, "i", backup) ||
                    checkTag(tokenIdx, "u", backup) ||
                    checkTag(tokenIdx, "font", backup) ||
                    checkTag(tokenIdx, "br", backup) ||
                    checkTag(tokenIdx, "em", backup) ||
                    checkTag(tokenIdx, "small", backup) ||
                    checkTag(tokenIdx, "strong", backup)
                ) {
                return true;
            }
        }
        return false;
    }

    /** Check the token directly to see if it is whitespace
     */
    protected boolean getIsWhitespace(int tokenIdx){

        Token aToken = (Token)m_tokens.get(tokenIdx);

        if ( aToken.getType() == Token.TOK_WHITESPACE ){
            return true;
        }
        return false;
    }

    protected boolean getIsNbsp(int tokenIdx){

        Token aToken = (Token)m_tokens.get(tokenIdx);

        if (    ( aToken.getType() == Token.TOK_ENTITY )  &&
                ( aToken.getText().equalsIgnoreCase("&nbsp;") )
            ) {
            return true;
        }
        return false;
    }

    /** Some places have line break tags BEFORE text like
     *  with &lt;BR /&g; or &lgt;BR&gt; or &lgt;BR ...&gt;
     *  occuring at the start of the line
     */
    protected boolean getIsBreak(int tokenIdx){

        Token aToken = (Token)m_tokens.get(tokenIdx);

        if ( aToken.getType() == Token.TOK_HTML ) {

            String text = aToken.getText().toLowerCase();

            if (    text.startsWith("<br>") ||
                    text.startsWith("<br ")
                ) {
                return true;
            }
        }

        return false;
    }

    /** Iterate backwards through resource tokens looking for the
     *  location where the start of the text run appears.
     */
    protected int findTextStartLocation(int idx){

        // Walks back to the first token that is not part of the run. The leading whitespace,
        // &nbsp; and <br> are then trimmed off so they stay outside the cmgt:text tag.
        while ( ( idx >= 0 ) && getIsResourceToken(idx, true) ) {
            idx--;
        }

        idx++;

        // step forward over leading whitespace, &nbsp; and line breaks,
        // they are left outside of the resource text.

        while ( getIsWhitespace(idx) || getIsNbsp(idx) || getIsBreak(idx) ) {
            idx++;
        }

        return idx;
    }

    /** Look for the text location where the last element in a sequence
     *  of elements appears
     */

    protected int findTextEndLocation(int idx){

        // move forward over the text elements
        while (    ( idx < m_tokens.size() )    &&
                    ( getIsResourceToken(idx, false) || getIsNbsp(idx) )
                ) {
            idx++;
        }

        // The result is one past the last real text token, with trailing whitespace, &nbsp; and
        // <br> left outside. For a token run [text, ws, br], starting at text, it returns the
        // index after text.
        idx--;

        // move backward over the elements that are safe to ignore
        while ( getIsWhitespace(idx) || getIsNbsp(idx) || getIsBreak(idx) ) {
            idx--;
        }

        idx++;

        // final location is the location one past the last safe text
        // token to be included in resource stuff.
        return idx;
    }

    /** Find the value contained inside the attribute 'attName' of
     *  an element and mark it with a cmgt:text tag
     */
    protected void handleTextAttribute(Token aToken, int idx, String attName){

        String text = aToken.getText();
        String left = "", middle = "", right = "";
        boolean singleQuote = false;

        left = text.substring(0, idx);

        // walk foward past the attribute name and quotes like:
        // title = "hello there" ...

        idx = idx + attName.length() + 2; // 2 is for the leading space and '='

        while (    ( Token.WHITESPACE.indexOf(text.charAt(idx)) >= 0 )  ||
                    ( text.charAt(idx) == '=' )
                ) {
            idx++;
        }

        // if there are no more characters after this index then cancel the process

        if ( idx >= text.length() ) {
            return;
        }

        // if the string contains nothing already then do nothing

        if ( text.substring(idx).startsWith("\"\"") || text.substring(idx).startsWith("''") ) {
            return;
        }

        if ( text.charAt(idx) == '\'' ) {

            singleQuote = true;

            // now search for the next single quote

            int end = 0;

            idx++;

            if ( idx >= text.length() ) {
                return;
            }

            middle = text.substring(idx);

            // Assumes a closing quote exists; one missing runs off the end and throws. A backslash
            // skips the next character.
            while ( middle.charAt(end) != '\'' ) {
                if ( middle.charAt(end) == '\\' ) {
                    end+=2;
                } else {
                    end++;
                }
            }

            right = middle.substring(end+1);
            middle = middle.substring(0, end);


        } else if ( text.charAt(idx) == '"' ) {

            int end = 0;
            // now search for the next double quote

            idx++;

            if ( idx >= text.length() ) {
                return;
            }

            middle = text.substring(idx);

            if ( middle.indexOf("\"") < 0 ) {
                return;
            }

            while ( middle.charAt(end) != '"' ) {
                if ( middle.charAt(end) == '\\' ) {
                    end+=2;
                } else {
                    end++;
                }
            }

            right = middle.substring(end+1);
            middle = middle.substring(0, end);

        } else if ( (text.charAt(idx) >= 'a' && text.charAt(idx) <= 'z') ||
                (text.charAt(idx) >= 'A' && text.charAt(idx) <= 'Z') ) {

            int end = 0;
            // now search for the next space

            middle = text.substring(idx);

            if ( middle.indexOf("\"") < 0 ) {
                return;
            }

            while ( Token.WHITESPACE.indexOf(middle.charAt(end)) < 0 ) {
                end++;
            }

            right = middle.substring(end);
            middle = middle.substring(0, end);

        } else {
            System.out.println("JspResourcer: Found badly formatted <IMG> ALT text: '" + text + "'");
            return;
        }

        // only do this if the thing isn't already a JSP scriplet or resource
        if (    middle.indexOf("<cmgt:text") < 0 &&
                middle.indexOf("<%") < 0 &&
                ( middle.length() > 1 || m_exclusionTokens.indexOf(middle.charAt(0)) < 0 )
            ) {
            String newText;

            if ( singleQuote ) {
                // The inner id uses the quote style opposite to the attribute's own quotes, so the
                // attribute value is not cut short.
                newText = left + ' ' + attName +
                        "='<cmgt:text id=\"*\">" + middle + "</cmgt:text>'" + right;
            } else {
                newText = left + ' ' + attName +
                        "=\"<cmgt:text id='*'>" + middle + "</cmgt:text>\"" + right;
            }

            aToken.setText(newText);
        }
    }

    /** Find the values contain inside the ALT tag of an IMG
     *  element
     */
    protected void handleAltAttribute(Token aToken, int idx){

        handleTextAttribute(aToken, idx, "alt");
    }

    /** Find the values contain inside the TITLE tag of an A
     *  or TD element
     */
    protected void handleTitleAttribute(Token aToken, int idx){

        handleTextAttribute(aToken, idx, "title");
    }

    /** Check if the token is a single character listed in the
     *  exclusion tokens, such tokens are not resourced by themselves.
     */
    protected boolean getIsExclusionToken(int idx){

        Token aToken = (Token)m_tokens.get(idx);

        if ( aToken.getText().length()==1 && m_exclusionTokens.indexOf(aToken.getText().charAt(0)) >= 0 ) {
            return true;
        }

        return false;
    }

    /** Look from the start to the end of the token list and piece together
     *  all of the locations where there is text that is not contained
     */
    protected ArrayList textSearch(ArrayList tokens, String className){

        boolean inScriptTag = false;
        int idx, idx1, idx2;

        if ( m_verbose ) {
            System.out.println("Starting marking procedure");
        }

        for (int i = 0; i < m_tokens.size(); i++){

            Token aToken = (Token) m_tokens.get(i);
            String text = aToken.getText();

            if ( m_verbose ) {

                if ( !inScriptTag ) {
                    System.out.println("> " + aToken.getTypeName() + aToken.getText());
                } else {
                    System.out.println("< " + aToken.getTypeName() + aToken.getText());
                }
            }

            // check to see if the token to be checked is <IMG SRC="..." alt="..." ... >
            if (    ( aToken.getType() == Token.TOK_HTML ) &&
                    ( text.toLowerCase().startsWith("<img ") ) &&
                    ( (idx=text.toLowerCase().indexOf(" alt=")) >= 0 )
                ) {
                handleAltAttribute(aToken, idx);
            } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                    ( text.toLowerCase().startsWith("<a ") ) &&
                    ( (idx1=text.toLowerCase().indexOf(" title=")) >= 0 )
                ) {
                handleTitleAttribute(aToken, idx1);
            } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                        ( text.toLowerCase().startsWith("<td ") ) &&
                        ( (idx2=text.toLowerCase().indexOf(" title=")) >= 0 )
                ) {
                handleTitleAttribute(aToken, idx2);
            } else {

                // check to see if this token is a style tag,
                // if it is, set the 'inScriptTag' value to true so subsequent
                // tags are not examined at all.
                if ( ( aToken.getType() == Token.TOK_HTML ) &&
                     ( aToken.getText().toLowerCase().startsWith("<style") ) ) {

                    // ignore HTML style sheet block

                    if ( !aToken.getText().endsWith("/>") ) {
                        // A self-closed <style .../> does not start a skipped region.
                        inScriptTag = true;
                    }

                } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                           ( aToken.getText().toLowerCase().startsWith("</style") ) ) {

                    // close out the STYLE mode
                    inScriptTag = false;

                } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                    (   ( aToken.getText().toLowerCase().startsWith("<cmgt:text") )
                    ) ) {

                      // do not process text that has already been messed with
                    inScriptTag = true;

                } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                    ( aToken.getText().toLowerCase().startsWith("</cmgt:text") ) ) {

                    // close out the already marked text
                    inScriptTag = false;

                } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                    (   ( aToken.getText().toLowerCase().startsWith("<cmgt:widget") )
                    ) ) {

                    // do not process in widget mode, something else processes the
                    // widget code
                    inScriptTag = true;

                } else if ( ( aToken.getType() == Token.TOK_HTML ) &&
                    ( aToken.getText().toLowerCase().startsWith("</cmgt:widget") ) ) {

                    // close out widget mode
                    inScriptTag = false;
                }
            }

            if ( !inScriptTag ) {

                // The exclusions are things like quotes and punctuation items that
                // are found in the context of non-resourced widget stuff.

                // pure text embedded in an HTML text node, enclose text with cmgt:text tag
                //
                if ( (aToken.getType() == Token.TOK_TEXT) && !getIsExclusionToken(i) ) {

                    // Find the boundaries of the run of text this token belongs to.
                    int start = findTextStartLocation(i);
                    // The end is searched from i+1 because token i is already known to be text.
                    int end = findTextEndLocation(i+1);

                    // check to see if there is nothing but a single non-resourcable character
                    if (  (start+1 < end) || !getIsExclusionToken(start) ) {

                        // found the start of the text run (non-markup area), insert the prefix and suffix
                        // Create the 'unidentified' starting node
                        Token startToken = new Token("<cmgt:text id='*'>", Token.TOK_HTML);

                        // create the ending node
                        Token endToken = new Token("</cmgt:text>", Token.TOK_HTML);

                        // Slam the thing in.
                        m_tokens.add(start, startToken);
                        // Inserting the start tag shifts the run up by one, so the end tag goes at
                        // end+1.
                        m_tokens.add(end+1, endToken);

                        // stick the text run into the placeholder array that will be used
                        // next time around to fix up the IDs on all the various tokens being
                        // used by the resourcing algorithm.
                        tokens.add(startToken);

                        // move counter to the end tag, so the loop goes on with the token after it
                        i = end + 1;

                    }

                }
            }
        }

        return tokens;
    }

    /**
     * Function to go through the mechanics of processing a single
     * file.
     */
    public void processFile(String jspFile){

        // create the bundle file name, the bundle file name is
        // determined from the path of the property to resource

        String prefix = currentLocation.getAbsolutePath().replace('\\','/');

        try {

            m_curFile = jspFile;

            // convert the file name to the same type as the prefix
            jspFile = jspFile.replace('\\', '/');

            // drop the trailing '.' of the current directory path
            prefix = prefix.substring(0, prefix.length()-1);

            if ( m_verbose ) {
                System.out.println("PREFIX='" + prefix + "'  file='" + jspFile + "'");
            }

            // determin the relative path of the file being processed
            // against that of the current relative path

            if ( jspFile.startsWith(prefix) ) {
                jspFile = jspFile.substring(prefix.length());
            }

            // remove leading "./" which can be later translated into
            // xyz/abc/.test.properties
            if ( jspFile.startsWith("./") ) {
                jspFile = jspFile.substring(2);
            }

            // extract the page name from the path name
            int idx;

            if ( (idx=jspFile.lastIndexOf(".jsp")) >= 0 ) {
                m_pageName =  jspFile.substring(0, idx);
            } else {
                m_pageName =  jspFile;
            }

            createBundleName(jspFile);


            // load in the properties file that corresponds to
            // ths JSP file, even if there is none
            loadProperties(jspFile);

            // given that there is a JSP file, parse
            // it into tokens

            loadJspFile(jspFile);

            if ( m_mark ) {

                // find existing <cmgt:text> token markers, sets
                // up the value of 'm_lastUsedIndex' which will
                // be used by the rest of the text search ...
                ArrayList textTokens = findTextTokens();

                // By the time this runs a cmgt:text tag pair should
                // be found around all of the text nodes outside of
                // style blocks, widgets and already marked text.
                textTokens = textSearch(textTokens, m_resourceBundleName);

            }

            if ( m_buildProperties ) {

                // split embedded text tags and cmgtText calls into
                // tokens of their own
                splitTokens();

                // scan through the token list and get matching text
                // tokens that match the cmgt:text tag.  Put them
                // into a list that can be used for further analysis

                ArrayList textTokens = findTextTokens();

                // scan through the token list and fix up all of the
                // ID's using the numbering scheme of this JSP file
                fixupTokens(textTokens);

                // adjust the properies table to contain all of the
                // text blocks
                updateProperties(jspFile);
            }

            // go through the tags now and get all the new property
            // names in there.
            writeNewJspFile(jspFile);

        }
        catch( Exception e ){
            System.out.println("JspResourcer: Unknown error processing file " + jspFile);
        }
    }

    /** Function to process files listed in a file, used when there are too
     *  many file names for the command line.
     */
    public static void processResponseFile(String jspFile){

        BufferedReader br;
        String line = null;
        StringTokenizer tokenizer;
        String seperator = System.getProperty("path.separator");

        try{

            br = new BufferedReader(new FileReader(jspFile));

            while ( (line=br.readLine()) != null ) {

                tokenizer = new StringTokenizer(line, seperator);

                while ( tokenizer.hasMoreTokens() ) {

                    // A new instance is used per file because tokens, properties and the index
                    // counter are per-instance state.
                    JspResourcer jspr = new JspResourcer();
                    jspr.processFile(tokenizer.nextToken());
                }
            }

            br.close();
        } catch ( Exception e ) {
            System.out.println("JspResourcer: Unknown error processing file " + jspFile);
            e.printStackTrace();
        }
    }

    /**
     *  Main routine, go through looking for command line arguments
     */
    public static void main(String[] args){

        boolean exitFlag = false;
        int i;

        init();

        if ( args != null && args.length != 0 ){

            // Process the command line arguments to see what kind of
            // scanning or morphing needs to take place.

            for (i = 0; i < args.length && !exitFlag; i++){

                // Options are handled before any file, so options given after file names still
                // apply. Arguments must be non-empty, because charAt(0) throws on "".
                if ( args[i].charAt(0) == '-' ) {
                    exitFlag = processArguments(args[i]);
                }
            }

            // debugging code to print out command line args
            if ( m_printArgs ) {
                for (i = 0; i < args.length; i++){
                    System.out.println("ARG" + i + " " + args[i]);
                }
            } else {

                // go through the list of files, will include files on the command line
                // and files found in listed response files (in the case where there are
                // too many to be expressed on the command line).

                if ( m_fileList != null ) {
                    for (i = 0; i < m_fileList.size(); i++){

                        JspResourcer jspr = new JspResourcer();
                        jspr.processFile( (String) m_fileList.get(i) );

                    }
                }

                // exitFlag is set by an unknown option, so in that case no command-line or
                // response files are processed, though -filelist files above still are.
                for (i = 0; i < args.length && !exitFlag; i++){

                    if ( args[i].charAt(0) != '-' ) {

                        if ( args[i].charAt(0) != '@' ){

                            JspResourcer jspr = new JspResourcer();
                            jspr.processFile( args[i] );

                        } else {

                            processResponseFile(args[i].substring(1));
                        }
                    }
                }
            }
        } else {
            exitFlag = processArguments("-help");
        }

        // The HTML report is written whenever -html is given, even if -report was not set and the
        // report holds only its header.
        if ( m_htmlOut != null ) {
            generateReport();
        }

        System.exit(0);
    }
}
