/*
 * Converts file paths between slash-separated Unix form and OpenVMS form, where reserved
 * characters are written with a caret escape. unixPathToOpenVMSPath splits the path on slashes and
 * escapes each component with handleEscape. openVMSPathToUnixPath first strips any version with
 * removeVersion, then tokenizes the path with a small state machine and decodes caret sequences
 * with handleUnEscape. Both directions map a backslash plus u plus four hex digits to and from
 * caret U plus four hex digits, and three octal digits after a backslash to and from a caret plus
 * a hex number. The class holds no state, and every method is static.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class FileUtility
{

  /**
   * Private, so this holder of static helpers cannot be instantiated.
   */
  private FileUtility ()
  {
  }

  /**
   *  Find out if the given char is of 0..9, A..F, a..f format
   */
  public static boolean isHex (char c)
  {
    // Accepts both letter cases, so escapes written in upper or lower case hex are both recognised
    // as digits.
    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')
      || (c >= 'a' && c <= 'f'))
      return true;
    else
      return false;
  }

  /**
   *  Find out if the given char is of 0..7 format
   */
  public static boolean isOct (char c)
  {
    // Only digits 0 to 7 pass; 8 and 9 fail, so a backslash before them is not read as an octal
    // escape.
    if (c >= '0' && c <= '7')
      return true;
    else
      return false;
  }

  /**
   *  Converts a unix file name component into its OpenVMS EFS escaped form.
   */
  private static String handleEscape (String fileName)
  {
    StringBuffer sb = new StringBuffer ();

    for (int i = 0; i < fileName.length (); i++)
    {
      char curChar = fileName.charAt (i);
      // A backslash starts an escape only when a full digit run follows; otherwise it is copied
      // through unchanged.
      if (curChar == '\\')
      {
        // The bound check ensures that all four characters after the u exist before charAt reads
        // them.
        if ((i + 5) < fileName.length () && fileName.charAt (i + 1) == 'u'
          && isHex (fileName.charAt (i + 2))
          && isHex (fileName.charAt (i + 3))
          && isHex (fileName.charAt (i + 4))
          && isHex (fileName.charAt (i + 5)))
        {
          sb.append ("^U" + fileName.substring (i + 2, i + 6).toUpperCase ());
          // Only 5 is added, because the for loop's own increment steps past the last hex digit.
          i += 5;
        }
        else if ((i + 3) < fileName.length ()
          && isOct (fileName.charAt (i + 1))
          && isOct (fileName.charAt (i + 2))
          && isOct (fileName.charAt (i + 3)))
        {
          String octNumStr = fileName.substring (i + 1, i + 4);
          // Example: the octal run 101 parses to 65, which becomes the hex text "41", so "^41" is
          // appended.
          int octNum = Integer.parseInt (octNumStr, 8);

          String hexNumStr = Integer.toString (octNum, 16);
          sb.append ("^" + (octNum < 16 ? "0" : "") + hexNumStr);
          i += 3;
        }
        else
          sb.append (curChar);
      }
      else if (OPENVMS_EFS_SPECIAL_CHARS.indexOf (curChar) >= 0)
      {
        sb.append ("^" + curChar);
      }
      else
      {
        sb.append (curChar);
      }
    }
    return sb.toString ();
  }

  /**
   *  Decodes the EFS escape sequence following a '^' at curPos into sb and
   *  returns the number of characters consumed.
   */
  private static int handleUnEscape (String vmsPath, int curPos,
    StringBuffer sb)
  {
    // curPos points at the character after the caret; the return value tells the caller how far to
    // advance.
    char curChar = vmsPath.charAt (curPos);
    boolean endOfLine = (curPos + 1) == vmsPath.length ();

    if (isHex (curChar))
    {
      if (!endOfLine)
      {
        char nextChar = vmsPath.charAt (curPos + 1);
        if (isHex (nextChar))
        {
          // Example: "41" parses to 65, whose octal text "101" is padded to three digits and
          // written after a backslash; "09" gives octal "11", padded to "011".
          String hexNumStr = vmsPath.substring (curPos, curPos + 2);
          int hexNum = Integer.parseInt (hexNumStr, 16);

          String octNumStr = Integer.toString (hexNum, 8);
          sb.append ("\\");

          for (int i = 0; i < 3 - octNumStr.length (); i++)
            sb.append ("0");
          sb.append (octNumStr);
          return 2;
        }
      }
    }
    else if (curChar == 'U')
    {
      // Needs U plus four hex digits; all five are consumed, and the digits are lowercased.
      if ((curPos + 4) < vmsPath.length ()
        && isHex (vmsPath.charAt (curPos + 1))
        && isHex (vmsPath.charAt (curPos + 2))
        && isHex (vmsPath.charAt (curPos + 3))
        && isHex (vmsPath.charAt (curPos + 4)))
      {
        sb.append ("\\u" + vmsPath.substring (curPos + 1, curPos + 5).toLowerCase ());
        return 5;
      }
    }
    else
    {
      if (OPENVMS_EFS_SPECIAL_CHARS.indexOf (curChar) >= 0)
      {
        sb.append (curChar);
        return 1;
      }
      else if (curChar == '_')
      {
        sb.append (' ');
        return 1;
      }
    }
    // Unrecognised or incomplete sequences fall through here; with the fresh buffer the caller
    // passes, the caret and character are kept as they were.
    if (sb.length () == 0)
    {
      sb.append ("^");
      sb.append (curChar);
    }
    return 1;
  }

  /**
   *  Strips a trailing version number (";n" or ".n") from an OpenVMS file
   *  specification.
   */
  public static String removeVersion (String vmsPath)
  {
    // Scans backward from the end to find where a version starts, then validates it as a number.
    int fileLength = vmsPath.length ();
    int verIndex = -1;
    int dotCount = 0;
    int semiCount = 0;

    StringBuffer sb = new StringBuffer ();

    for (int i = fileLength - 1; i >= 0; i--)
    {
      // Stops at a directory or device terminator, so dots inside the directory part are never
      // taken as a version separator.
      if (vmsPath.charAt (i) == ']' || vmsPath.charAt (i) == '>'
        || vmsPath.charAt (i) == ':')
        break;
      if (vmsPath.charAt (i) == '.')
      {
        // A caret before the dot or semicolon marks it as a literal character and not a separator.
        if (i - 1 >= 0 && vmsPath.charAt (i - 1) == '^')
        {
          continue;
        }
        // A second unescaped dot means the last dot was the version separator, as in "FOO.TXT.5";
        // verIndex still points at that last dot.
        if (dotCount > 0)
        {
          dotCount++;
          break;
        }
        else
        {
          dotCount++;
          verIndex = i;
        }
      }
      else if (vmsPath.charAt (i) == ';')
      {
        if (i - 1 >= 0 && vmsPath.charAt (i - 1) == '^')
          continue;

        semiCount++;
        verIndex = i;
        break;
      }
    }

    // Example: "[A]FOO.TXT;3" and "FOO.TXT.3" both become "FOO.TXT" with the directory kept, while
    // "FOO.TXT" has one dot and is returned unchanged.
    if (dotCount > 1 || semiCount > 0)
    {
      String verString = vmsPath.substring (verIndex + 1, vmsPath.length ());
      if (verString.length () != 0)
      {
        try
        {
          int verInt = Integer.parseInt (verString);

          // Numbers outside plus or minus 99999 are not treated as a version, so the path is kept
          // whole.
          if (verInt < -99999 || verInt > 99999)
          {
            return vmsPath;
          }
          else
          {
            return vmsPath.substring (0, verIndex);
          }
        }
        catch (NumberFormatException e)
        {
          // Text that is not a number, as in "A.B.C", is left in place.
          return vmsPath;
        }
      }
      else if (verString.length () == 0 && semiCount > 0)
      {
        // A bare trailing semicolon, as in "FOO.TXT;", is removed.
        return vmsPath.substring (0, verIndex);
      }
    }
    return vmsPath;
  }

  /**
   * Translates and returns the OPENVMS_EFS path to unix format.
   *
   * @param  vmsPath  The path to be translated.
   * @param  isDir  Whether the vmsPath argument represents a directory or
   *      file.
   *      <b>SYNOPSIS</b> public static String openVMSPathToUnixPath(String
   *      vmsPath, boolean isDir)
   */
  public static String openVMSPathToUnixPath (String vmsPath, boolean isDir)
  {
    if (vmsPath.length () == 0)
      return "";

    StringBuffer unixPath = new StringBuffer ();
    StringBuffer tokenB = new StringBuffer ();
    Vector files = new Vector ();

    // START, DEVICE_END and DIRECTORY_END are the states outside brackets; DIRECTORY_BEGIN means
    // the scan is inside a bracketed directory list.
    final int START = 0;
    final int DEVICE_END = 1;
    final int DIRECTORY_BEGIN = 2;
    final int DIRECTORY_END = 3;
    int state = START;
    int numFiles = 0;
    boolean deviceExist = false;
    boolean pathAppend = false;

    vmsPath = removeVersion (vmsPath);

    for (int i = 0; i < vmsPath.length (); i++)
    {
      char curChar = vmsPath.charAt (i);
      boolean endOfLine = vmsPath.length () == i + 1;

      switch (curChar)
      {
        case '.':
          // Outside brackets a dot belongs to the file name; inside brackets it separates
          // directory components.
          if (state == DIRECTORY_END || state == DEVICE_END || state == START)
          {
            tokenB.append ('.');
          }
          else
          {
            files.addElement (tokenB.toString ());
            tokenB.delete (0, tokenB.length ());
          }
          break;
        case '<':
        case '[':
          state = DIRECTORY_BEGIN;
          // Each delimiter closes the current token, so the files vector holds the device, the
          // directories and finally the file name in order, including empty tokens.
          files.addElement (tokenB.toString ());
          tokenB.delete (0, tokenB.length ());
          break;
        case '>':
        case ']':
          state = DIRECTORY_END;
          files.addElement (tokenB.toString ());
          tokenB.delete (0, tokenB.length ());
          break;
        case ':':
          state = DEVICE_END;
          deviceExist = true;
          files.addElement (tokenB.toString ());
          tokenB.delete (0, tokenB.length ());
          break;
        case '^':
          if (!endOfLine)
          {
            StringBuffer escaped = new StringBuffer ();
            // i is advanced by the count the helper consumed, and the loop's increment then skips
            // the final escape character.
            i += handleUnEscape (vmsPath, i + 1, escaped);
            tokenB.append (escaped);
          }
          else
            tokenB.append (curChar);
          break;
        default:
          tokenB.append (curChar);

      }
    }

    // The text after the last delimiter is the file name and becomes the final element, so
    // lastElement below always exists.
    files.addElement (tokenB.toString ());

    numFiles = files.size ();
    for (int i = 0; i < numFiles; i++)
    {
      String file = (String) files.get (i);
      if (file.length () > 0)
      {
        // A component of n dashes becomes n parent references; for example, "--" becomes "../..".
        if (file.indexOf ("-") >= 0)
        {
          int j = 0;
          for (j = 0; j < file.length () && file.charAt (j) == '-'; j++);
          if (j == file.length ())
          {
            StringBuffer sb = new StringBuffer ();
            for (int k = 0; k < j; k++)
            {
              sb.append ("..");
              if (k < j - 1)
                sb.append ("/");
            }
            file = sb.toString ();
          }
        }
        unixPath.append (file + "/");
        pathAppend = true;
      }
    }

    if (numFiles > 0 && pathAppend)
      unixPath.deleteCharAt (unixPath.length () - 1);

    if (deviceExist)
    {
      // Example: "DKA0:[FOO.BAR]X.TXT;1" yields "/DKA0/FOO/BAR/X.TXT"; without a device,
      // "[A]X.TXT" yields "./A/X.TXT".
      unixPath.insert (0, "/");
    }
    else if (state == DIRECTORY_END)
    {
      unixPath.insert (0, "./");
    }

    if (isDir == false)
    {
      // For a file whose last component has no dot, a trailing dot is appended.
      if (((String) files.lastElement ()).indexOf ('.') == -1)
        unixPath.append ('.');
    }
    return unixPath.toString ();
  }

  /**
   * Translates and returns the unix path to OpenVMS format.
   *
   * @param  unixPath  The path to be translated.
   * @param  isDir  Whether the unixPath argument represents a directory or
   *      file.
   *      <b>SYNOPSIS</b> public static String unixPathToOpenVMSPath(String
   *      unixPath, boolean isDir)
   */
  public static String unixPathToOpenVMSPath (String unixPath, boolean isDir)
  {
    if (unixPath.length () == 0)
      return "";

    // StringTokenizer drops empty tokens, so repeated or trailing slashes add no components.
    StringTokenizer stoken = new StringTokenizer (unixPath, "/");
    List tokenList = new LinkedList ();
    StringBuffer dirPath = new StringBuffer ();
    String deviceName = new String ();
    String fileName = new String ();
    int tokenIndex = 0;
    boolean rootExist = false;
    boolean relativePath = false;

    while (stoken.hasMoreTokens ())
    {
      String token = stoken.nextToken ();
      tokenList.add (token);
    }

    if (unixPath.charAt (0) == '/')
    {
      rootExist = true;
    }

    // Example: "/" alone leaves no tokens and maps to the login directory.
    if (tokenList.isEmpty ())
    {
      return "sys$login:";
    }
    else if (tokenList.size () == 1 && rootExist == true)
    {
      if (isDir == true)
      {
        // Example: "/DKA0" as a directory yields "DKA0:".
        return new StringBuffer ().append (
          handleEscape ((String) tokenList.get (tokenIndex++))).append (
          ":").toString ();
      }
      else
      {
        deviceName = "sys$login:";
      }
    }
    else if (rootExist)
    {
      // With a leading slash and more tokens, the first component is taken as the device name.
      deviceName = new StringBuffer ().append (
        handleEscape ((String) tokenList.get (tokenIndex++))).append (":").toString ();
    }

    // For a file, the last token is the file name and is kept out of the directory list.
    int endTokenIndex = isDir ? tokenList.size () : tokenList.size () - 1;

    for (int i = tokenIndex; i < endTokenIndex; i++)
    {
      String curToken = (String) tokenList.get (i);
      if (curToken.equals (".."))
      {
        dirPath.append ("-");
      }
      else if (curToken.equals ("."))
      {
        // Only a leading "." on a path without a leading slash marks the path as relative; any
        // other "." is dropped.
        if (i == tokenIndex && rootExist == false)
        {
          relativePath = true;
        }
        continue;
      }
      else
      {
        dirPath.append (handleEscape (curToken));
      }
      dirPath.append ('.');
    }

    if (dirPath.length () > 0)
      dirPath.deleteCharAt (dirPath.length () - 1);

    if (isDir == true)
    {
      dirPath.insert (0, '[');

      // A directory without a device is written as relative, so "a/b" becomes "[.a.b]"; "[" alone,
      // meaning no components, becomes "[]".
      if (deviceName.length () == 0 && dirPath.length () > 1)
      {
        dirPath.insert (1, '.');
      }

      dirPath.append (']');

      return new StringBuffer ().append (deviceName).append (dirPath).toString ();
    }
    else
    {
      fileName = (String) (tokenList.get (tokenList.size () - 1));
      fileName = handleEscape (fileName);
      if (fileName.indexOf ('.') < 0)
      {
        fileName = new StringBuffer ().append (fileName).append (".").toString ();
      }
      else
      {
        StringBuffer sb = new StringBuffer (fileName);
        // handleEscape has put a caret before every dot; removing the caret of the last dot turns
        // "foo^.tar^.gz" into "foo^.tar.gz", so that the final dot is the type separator.
        sb.deleteCharAt (fileName.lastIndexOf ('.') - 1);
        fileName = sb.toString ();
      }

      if (dirPath.length () > 0)
      {
        dirPath.insert (0, '[');
        if (relativePath == true)
        {
          dirPath.insert (1, '.');
        }
        dirPath.append (']');
      }
      else if (relativePath == true)
      {
        dirPath.append ("[]");
      }

      // Example: "./src/Main.java" gives "[.src]Main.java", "/DKA0/a/b.txt" gives "DKA0:[a]b.txt"
      // and "/b.txt" gives "sys$login:b.txt".
      return new StringBuffer ().append (deviceName).append (dirPath).append (fileName).toString ();
    }
  }

  /**
   * A caret is placed before each of these characters, including the space, when escaping, and a
   * caret before any of them decodes to the character itself.
   */
  public final static String OPENVMS_EFS_SPECIAL_CHARS = ".,;[]%^& ";
}
