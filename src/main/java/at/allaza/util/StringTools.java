package at.allaza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.iharder.Base64;

/**
 * Some simple String Tools.
 */
public class StringTools {
  private StringTools() {
  }

  /**
   * Encodes the string into a cddata record.
   * @param content String
   * @return String
   */
  public static String encodeCDATA(String content) {
    String result;

    int pos = content.indexOf("]]>");
    if(pos >= 0) {
      StringBuilder str = new StringBuilder();
      while(pos >= 0) {
        String prefix = content.substring(0, pos+2);
        content = content.substring(pos+2, content.length());
        str.append(wrappCddataTag(prefix));
        pos = content.indexOf("]]>");
      }
      result = str.toString() + wrappCddataTag(content);
    } else {
      result = wrappCddataTag(content);
    }

    return result;
  }

  private static String wrappCddataTag(final String value) {
    return "<![CDATA[" + value + "]]>";
  }

  /**
   * Removes quotes(") and single quotes(') from start and end of text.
   * @param text String
   * @return <code>String</code> corrected copy of text.
   */
  public static String removeSurroundingQuotes(String text) {
    if (text==null) {
      return null;
    }
    text = text.trim();
    if (text.startsWith("\"")) {
      text = text.substring(1);
    }
    if (text.endsWith("\"")) {
      text = text.substring(0, text.length() - 1);
    }
    if (text.startsWith("'")) {
      text = text.substring(1);
    }
    if (text.endsWith("'")) {
      text = text.substring(0, text.length() - 1);
    }
    return text.trim();
  }

  /**
   * Removes the given prefix from start of text.
   * @param text String
   * @param prefix String
   * @return <code>String</code>
   */
  public static String removePrefix(String text, String prefix) {
    if (text==null) {
      return null;
    }
    if (text.startsWith(prefix)) {
      return text.substring(prefix.length());
    }
    return text;
  }

  /**
   * Removes the given suffix from end of text.
   * @param text String
   * @param suffix String
   * @return <code>String</code>
   */
  public static String removeSuffix(String text, String suffix) {
    if (text==null) {
      return null;
    }
    if (text.endsWith(suffix)) {
      return text.substring(0, text.length() - suffix.length());
    }
    return text;
  }

  /**
   * Adds defined suffix at end of text if necessary
   * @param text String
   * @param suffix String
   * @return <code>String</code>
   */
  public static String addSuffix(String text, String suffix) {
    if (text==null) {
      return null;
    }
    if (!text.endsWith(suffix)) {
      text = text + suffix;
    }
    return text;
  }

  public static String removeInvalidXmlCharacters(String text) {
      String returnValue = text;
      returnValue = returnValue.replaceAll("\u000B","");

      return returnValue;
  }

  /**
   * Compresses the data array and returns a new array.
   * @param input byte array
   * @return byte array
   */
  public static byte[] zipData(final byte[] input) {
    // Compress the bytes
    Deflater compressor = new Deflater();
    compressor.setLevel(Deflater.BEST_COMPRESSION);
    compressor.setInput(input);
    compressor.finish();
    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
    byte[] buf = new byte[1024];
    while (!compressor.finished()) {
        int count = compressor.deflate(buf);
        bos.write(buf, 0, count);
    }
    try {
        bos.close();
    } catch (IOException e) {
      throw new UnsupportedOperationException("error while zipping", e);
    }
    return bos.toByteArray();
  }

  /**
   * Decompresses the data array and returns a new array.
   * @param compressedData byte array
   * @return byte array
   */
  public static byte[] unzipData(final byte[] compressedData) {
    // Decompress the bytes
      Inflater decompressor = new Inflater();
      decompressor.setInput(compressedData);
      ByteArrayOutputStream bos = new ByteArrayOutputStream(compressedData.length);
      byte[] buf = new byte[1024];
      while (!decompressor.finished()) {
        try {
            int count = decompressor.inflate(buf);
            if (count == 0 && !decompressor.finished() && decompressor.needsInput()) {
              throw new UnsupportedOperationException("error while unzipping: the compressed data is incomplete");
            }
            bos.write(buf, 0, count);
        } catch (DataFormatException e) {
          throw new UnsupportedOperationException("error while unzipping", e);
        }
      }
      try {
          bos.close();
      } catch (IOException e) {
        throw new UnsupportedOperationException("error while unzipping", e);
      }
      return bos.toByteArray();
  }

  /**
   * Int the string source the string key is searched.
   * Checks if the string contains the given key.
   * @param source String
   * @param key String
   * @return <code>boolean</code> <code>true</code> if key is in string source found otherwise <code>false</code>
   */
  public static boolean containsString(String source, String key) {
    if (source == null || key == null) {
      return false;
    }
    if (source.length() == 0 && key.length() == 0) {
        return true;
    } else if(source.length() == 0 || key.length() == 0) {
      return false;
    }
    byte[] s = source.getBytes();
    byte[] k = key.getBytes();

    boolean ret = false;
    for (int i = 0; i <= s.length - k.length; i++) {
      if (! ret) {
        boolean matches = true;
        for (int j = 0; j < k.length; j++) {
          if (s[i + j] != k[j]) {
            matches = false;
          }
        }
        ret = matches;
      }
    }
    return ret;
  }

  /**
   * Replaces all occurrences of the string old in the string text and returns a new string containing the replaced string.
   * @param text String
   * @param old String
   * @param replacement String
   * @return <code>String</code>
   */
  public static String replace(String text, String old, String replacement) {
    String str = text;
    String oldStr = old;
    String newStr = replacement;
    if (str == null || oldStr == null || newStr == null || str.length()==0 || oldStr.length()==0) {
        return text;
    }
    StringBuffer result = new StringBuffer(text.length());
    int i=0;
    while (i <= str.length() - oldStr.length()) {
      String sub = str.substring(i, i+oldStr.length());
      if (sub.equals(oldStr)) {
        result.append(newStr);
        i+=oldStr.length();
      } else {
        result.append(str.substring(i++, i));
      }
    }
    if (i<=str.length()) {
      result.append(str.substring(i, str.length()));
    }
    return result.toString();
  }

  /**
   * The list of separators defines which substrings in text should be returned as tokens.
   * The tokens are the strings between the separators.
   * @param text String
   * @param separators List
   * @return Enumeration
   */
  public static Enumeration splitString(String text, List<String> separators) {
    String str = text;
    Iterator<String> sepIt = separators.iterator();
    Vector dummyList = new Vector();
    dummyList.add(str);
    Enumeration ret=dummyList.elements();
    if (! sepIt.hasNext()) {
      return ret;
    }
    String defaultSeparator = sepIt.next();
    while (sepIt.hasNext()) {
      String separator = sepIt.next();
      str = StringTools.replace(str, separator, defaultSeparator);
    }
    Vector tokens = new Vector();
    for (String token : str.split(Pattern.quote(defaultSeparator))) {
      if (! token.isEmpty()) {
        tokens.add(token);
      }
    }
    ret = tokens.elements();
    return ret;
  }

  /**
   * Returns a list of tokens from the given string.
   * The atomic tokens were separated by the given separators.
   * @param text String
   * @param separators String...
   * @return List
   */
  public static List<String> splitStringAsList(String text, String... separators) {
    if (text==null || text.isEmpty()) {
      return new ArrayList<>(0);
    }
    Enumeration result = splitString(text, Arrays.asList(separators));
    List<String> list = new ArrayList<>();
    while (result.hasMoreElements()) {
      list.add((String)result.nextElement());
    }
    return list;
  }

  /**
   * Truncates the given string and inserts "..."
   * @param text        String
   * @param maxLen      int
   * @param removeLineBreaks boolean
   * @return <code>String</code>
   */
  public static String truncate(String text, int maxLen, boolean removeLineBreaks) {
    String returnValue = text;
    if(maxLen < 0) {
      maxLen = 0;
    }
    if(returnValue.length() > maxLen) {
      returnValue = maxLen < 3 ? returnValue.substring(0, maxLen) : returnValue.substring(0, maxLen-3)+"...";
    }
    if(removeLineBreaks) {
      byte[] hbytes = returnValue.getBytes();
      List<Byte> fbytes = new ArrayList<>(hbytes.length);
      for(int i=0; i<hbytes.length; i++) {
        byte b = hbytes[i];
        if(b != 13) {
          if(b == 10) {
            b = 32;
          }
          fbytes.add(b);
        }
      }
      hbytes = new byte[fbytes.size()];
      for(int i=0; i<fbytes.size(); i++) {
        hbytes[i] = fbytes.get(i);
      }
      returnValue = new String(hbytes);
    }
    return returnValue;
  }

  private static String[] wrapString(String text, int lineLength) {
    List list = new Vector();
    int curPos=0;
    int strLength = text.length();
    do
    {
      int copyEnd=curPos+lineLength;
      if(copyEnd > strLength) {
        copyEnd = strLength;
      }
      String subString = text.substring(curPos, copyEnd);
      list.add(subString);
      curPos=copyEnd;
    } while(curPos < strLength);
    String[] dummy = new String[1];
    dummy = (String[])list.toArray(dummy);
    return dummy;
  }

  private static String[] wrapString(String text, int firstLineLength, int lineLength) {
    String[] ret = {""};
    String[] pieces;
    String head;
    String tail = "";

    pieces = wrapString(text, firstLineLength);
    head = pieces[0];
    for(int i=1; i<pieces.length; i++) {
      tail += pieces[i];
    }
    if(tail.length() > 0) {
      String[] tailPieces = wrapString(tail, lineLength);
      String[] list = new String[tailPieces.length+1];
      list[0] = head;
      for(int i=0; i<tailPieces.length; i++) {
        list[i+1] = tailPieces[i];
      }
      ret = list;
    } else {
      String[] list = new String[1];
      list[0] = head;
      ret = list;
    }
    return ret;
  }

  private static String lineFeed(int spaces) {
    StringBuffer ret = new StringBuffer();
    ret.append("\n");
    for(int i=0; i<spaces; i++) {
      ret.append(" ");
    }
    return ret.toString();
  }

  /**
   * Replaces all spaces with line feed and given spaces.
   * And if neccessary (text to long). Cuts text in pieces and and returnes each piece in a new line.
   * @param text                   String
   * @param lineLength             int
   * @param marginValue            int
   * @param wordWrap               boolean
   * @return String
   */
  public static String insertLineFeeds(String text, int lineLength, int marginValue, boolean wordWrap) {
    StringBuffer ret = new StringBuffer();
    if((text == null) || (lineLength < 1)) {
      return "";
    }
    int margin = marginValue;
    if(margin < 0) {
      margin = 0;
    }
    if(margin >= lineLength) {
      margin = lineLength-1;
    }
    int nettoLen = lineLength-margin;
    if(wordWrap) {
      StringTokenizer tokens = new StringTokenizer(text, " ", false);
      int curPos = 0;
      int newPos;
      boolean firstLine = true;
      String token;
      while(tokens.hasMoreTokens()) {
        if((curPos) >= lineLength) {
          ret.append(lineFeed(margin));
          curPos = margin;
          firstLine = false;
        }

        token = tokens.nextToken();
        newPos = curPos + token.length();
        if((firstLine && (curPos > 0)) || (!firstLine && (curPos > margin))) {
          newPos++;
        }
        if(newPos <= lineLength) {
          if((firstLine && (curPos > 0)) || (!firstLine && (curPos > margin))) {
            ret.append(" ");
            curPos++;
          }
          ret.append(token);
          curPos += token.length();
        } else {
          String[] wordList;

          if(curPos > 0) {
            ret.append(lineFeed(margin));
            firstLine = false;
            curPos = margin-1;
          }
          if(token.length() <= nettoLen) {
            ret.append(token);
            curPos = token.length()+margin;
          } else {
            String lineStr="";
            if(firstLine && (margin > 0)) {
              wordList = wrapString(token, lineLength, nettoLen);
            } else {
              wordList = wrapString(token, nettoLen);
            }

            for(int i=0; i<wordList.length; i++) {
              if(i > 0) {
                ret.append(lineFeed(margin));
                firstLine = false;
              }
              lineStr = wordList[i];
              ret.append(lineStr);
            }
            curPos = margin + lineStr.length();
          }
        }
      }
    } else {
      String[] wordList = wrapString(text, lineLength, nettoLen);
      for(int i=0; i<wordList.length; i++) {
        if(i > 0) {
          ret.append(lineFeed(margin));
        }
        ret.append(wordList[i]);
      }
    }

    return ret.toString();
  }

  /**
   * Converts int to string, left-padded with zeros to 32 characters.
   * @param value int
   * @return <code>String</code>
   */
  public static String intToString(int value) {
    String returnValue = "";
    try {
      returnValue = Integer.toString(value);
      while (returnValue.length() < 32) {
        returnValue = "0" + returnValue;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return returnValue;
  }

  /**
   * Converts a byte array into a base 64 string.
   * @param array byte[]
   * @return String
   */
  public static String arrayToString(byte[] array) {
    String returnValue = "";
    if(array == null){
      return returnValue;
    }
    try{
      returnValue = Base64.encodeBytes(array);

    }catch(Exception e){
      e.printStackTrace();

    }
    return returnValue;
  }

  /**
   * Converts a string into a base 64 string.
   * @param text String
   * @return String or <code>null</code> if text is null
   */
  public static String stringToBase64(String text) {
    String returnValue = "";
    if(text == null){
      return null;
    }
    try{
      returnValue = Base64.encodeBytes(text.getBytes());

    }catch(Exception e){
      e.printStackTrace();

    }
    return returnValue;
  }

  /**
   * Converts a base 64 string into a byte array.
   * @param text         String
   * @param defaultValue byte[]
   * @return <code>byte[]</code>
   */
  public static byte[] stringToArray(String text, byte[] defaultValue) {
    byte[] returnValue = defaultValue;

    if(text == null){
      return returnValue;
    }
    try{
      returnValue = Base64.decode(text, Base64.DONT_GUNZIP);

    }catch(Exception e){
      e.printStackTrace();

    }
    return returnValue;
  }

  public static int countOccurences(String str, String subString) {
    int returnValue = 0;
    if (subString.isEmpty()) {
      return returnValue;
    }

    int pos = -1;
    do {
      pos = str.indexOf(subString);
      if (pos >= 0) {
        returnValue++;
        str = str.substring(pos + subString.length(), str.length());
      }
    } while (pos >= 0);

    return returnValue;
  }

  /**
   * Inserts the given number of space characters.
   * @param amount the number of spaces to insert
   * @return the created string
   */
  public static String insertSpaces(int amount) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < amount; i++) {
      b.append(" ");
    }
    return b.toString();
  }

  public static String insertText(int amount, String text) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < amount; i++) {
      b.append(text);
    }
    return b.toString();
  }

  /**
   * Takes the given text and builds an output string with centered text.
   * Basically it generates a string of repeated separator characters
   * <code>separator</code> with a text <code>text</code> inserted in the middle
   * of it.
   * @param text      the text to center in the middle
   * @param separator the separator character
   * @param length    the total length of the output string
   * @return the output string
   */
  public static String centerText(String text, Character separator, int length) {
    if (text == null) {
      text = "";
    }
    String returnValue;
    text = text.trim();
    if (text.isEmpty()) {
      returnValue = StringTools.insertText(length, separator.toString());
    } else {
      int sepLen = length - text.length() - 2;
      boolean even = sepLen % 2 == 0;
      int fillCount = sepLen / 2;
      StringBuilder b = new StringBuilder();
      b.append(StringTools.insertText(fillCount, separator.toString()));
      b.append(" ").append(text).append(" ");
      if (!even) {
        fillCount++;
      }
      b.append(StringTools.insertText(fillCount, separator.toString()));
      returnValue = b.toString();
    }
    return returnValue;
  }

  public static void appendString(StringBuffer text, String str, String separator) {
    if (text==null) {
      throw new IllegalArgumentException("text may not be null");
    }
    if (separator==null) {
      separator = ", ";
    }
    if (text.length() > 0) {
      text.append(separator);
    }
    text.append(str);
  }

  public static void appendString(StringBuilder text, String str, String separator) {
    if (text==null) {
      throw new IllegalArgumentException("text may not be null");
    }
    if (separator==null) {
      separator = ", ";
    }
    if (text.length() > 0) {
      text.append(separator);
    }
    text.append(str);
  }

  /**
   * Takes the given text and returns a list with all tokens.
   * This works with more than one delimiters and recognizes none of them.
   * @param text the text to tokenize
   * @param delim the delimiters
   * @return the generated list
   */
  public static List<String> tokenizeToList(String text, String delim) {
    List<String> returnValue = new ArrayList<>();

    if (text==null) {
      return returnValue;
    }
    StringTokenizer tokens = new StringTokenizer(text, delim, false);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      token = token.trim();
      returnValue.add(token);
    }

    return returnValue;
  }

  /**
   * Takes the given text and returns an array with all tokens.
   * This works with more than one delimiters and recognizes none of them.
   * @param text the text to tokenize
   * @param delim the delimiters
   * @return the generated array
   */
  public static String[] tokenizeToArray(String text, String delim) {
    if (text==null) {
      return new String[0];
    }

    StringTokenizer tokens = new StringTokenizer(text, delim, false);
    String[] returnValue = new String[tokens.countTokens()];
    int counter = 0;
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      token = token.trim();
      returnValue[counter++] = token;
    }

    return returnValue;
  }

  /**
   * The resulting SubStringResult object contains two fields: the text between beginTag and endTag, and the remainder of the original text after the endTag.
   * If either beginTag or endTag is not found the foundText field is set to null and the original value of text is passed into the remainingText field.
   * @param text String
   * @param beginTag String
   * @param endTag String
   * @param firstIndexOfEndTag boolean
   * @return <code>StringTools.SubStringResult</code>
   */
  public static SubStringResult subString(String text, String beginTag, String endTag, boolean firstIndexOfEndTag) {
    if(text == null) {
        throw new IllegalArgumentException("Argument text may not be null");
    }
    if(beginTag == null) {
        throw new IllegalArgumentException("Argument beginTag may not be null");
    }
    if(endTag == null) {
        throw new IllegalArgumentException("Argument endTag may not be null");
    }
    int startPos;
    if(beginTag.equals("")) {
        startPos = 0;
    } else {
        startPos = text.indexOf(beginTag);
    }
    if(startPos < 0) {
      return new SubStringResult(null, text);
    }
    String str = text.substring(startPos+beginTag.length());
    int endPos;
    if(endTag.equals("")) {
        endPos = str.length();
    } else {
        if (firstIndexOfEndTag) {
            endPos = str.indexOf(endTag);
        } else {
            endPos = str.lastIndexOf(endTag);
        }
    }
    if(endPos < 0) {
      return new SubStringResult(null, text);
    }
    String result = str.substring(0, endPos);
    String rest = str.substring(endPos+endTag.length());
    return new SubStringResult(result, rest);
  }

  /**
   * Stores the result of calling the subString method.
   */
  public static class SubStringResult {
    private String foundText;
    private String remainingText;

    public SubStringResult(String foundText, String remainingText) {
      this.foundText = foundText;
      this.remainingText = remainingText;
    }

    public String getFoundText() {
        return foundText;
    }

    public String getRemainingText() {
        return remainingText;
    }
  }

  /**
   * Takes the given string and removes all spaces, tabs and newlines from it (begin, end, and within the text).
   * If more than one space (or a combination of tabs) appear in line they are substituted by a single space char.
   * So the about something like
   * <pre>
   * " hello    world\n
   * </pre>
   * is modified in
   * <pre>
   * "hello world"
   * </pre>
   * @param value the string to process
   * @return the normalized string
   */
  public static String normalizeString(String value) {
    if (value==null) {
      return null;
    }

    StringTokenizer tokens = new StringTokenizer(value, " \t\n", false);
    StringBuilder str = new StringBuilder(value.length());
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken().trim();
      StringTools.appendString(str, token, " ");
    }

    return str.toString();
  }
}
