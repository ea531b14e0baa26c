/*
 * Finds which of the supported Linux platforms the JVM runs on by compiling and running a small C
 * program with g++ that prints pointer width, gcc version and glibc version. getCurrentPlatform
 * checks the OS name, gets that spec string from getSpec and looks it up in SPEC_MAP. getSpec
 * caches the spec in a static field until clearCache is called. Both commands run through the
 * OutputCapture held in outputCapture, which setOutputCapture can replace.
 */
package com.amazon.brazil.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Platform {
  X86_LINUX_GCC32_GLIBC23,
  RHEL4,
  RHEL4_64,
  RHEL5,
  RHEL5_64;

  private static final String COMPILER_PATH = "/usr/bin/g++";
  /**
   * Keys must equal getSpec's output character for character, including field order, so a new
   * platform needs its exact spec string here.
   */
  private static final Map<String,Platform> SPEC_MAP;
  private static String cachedSpec;

  static {
    Map<String,Platform> map = new HashMap<String,Platform>();
    map.put("bits=32,gcc=3.2,glibc=2.3,os=linux", X86_LINUX_GCC32_GLIBC23);
    map.put("bits=32,gcc=3.4,glibc=2.3,os=linux", RHEL4);
    map.put("bits=64,gcc=3.4,glibc=2.3,os=linux", RHEL4_64);
    map.put("bits=32,gcc=4.1,glibc=2.5,os=linux", RHEL5);
    map.put("bits=64,gcc=4.1,glibc=2.5,os=linux", RHEL5_64);
    SPEC_MAP = Collections.unmodifiableMap(map);
  }

  /**
   * Determines the platform type for the current OS.
   */
  public static Platform getCurrentPlatform()
    throws PlatformException
  {
    // First verify that we support the OS
    String osName = System.getProperty("os.name");
    // The OS check comes first, so non-Linux systems fail before any file is written or compiler
    // run.
    if(!osName.equals("Linux")) {
      throw new PlatformException("Operating system, " + osName + ", is not supported.");
    }

    String spec;
    try {
      spec = Platform.getSpec();
    } catch (IOException e) {
      throw new PlatformException(e.getMessage() + " when trying to compile and run C code to determine platfom spec", e);
    }
    Platform platform = SPEC_MAP.get(spec);

    // A well-formed but unlisted spec, such as a newer gcc, ends here with the spec in the
    // message.
    if(platform == null) {
      throw new PlatformException("UnknownSpec: '" + spec + "'.  Please file a ContactUs with DeveloperTools");
    }

    return platform;
  }

  private static OutputCapture outputCapture = new OutputCapture() {
    @Override
    public String exec(String ... cmd) throws PlatformException {
      Process p = null;
      String output;

      try {
        // Merging stderr into stdout puts compiler errors into the failure message and leaves one
        // stream to drain.
        p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to end of stream before waitFor, so the child cannot block on a full
        // pipe while this thread waits.
        output = slurp(p.getInputStream());
      } catch (IOException e) {
        throw new PlatformException(e.getMessage() + " when running command: " + Arrays.toString(cmd), e);
      }
      
      try {
        if(p.waitFor() != 0) {
          throw new PlatformException(Arrays.toString(cmd) + " FAILED: " + output);
        }
      } catch (InterruptedException e) {
        throw new PlatformException(e.getMessage() + " when waiting for command to finish: " + Arrays.toString(cmd), e);
      }

      return output;
    }

    private String slurp(InputStream stream) throws IOException {
      Reader in = new InputStreamReader(stream, "UTF-8");
      StringBuilder sb = new StringBuilder();

      try {
        char[] buff = new char[8192];
        int len;

        // The loop stops when read returns -1 at end of stream.
        while((len = in.read(buff)) > 0) {
          sb.append(buff, 0, len);
        }
      } finally {
        in.close();
      }

      return sb.toString();
    }
  };

  protected static void setOutputCapture(OutputCapture oc) {
    outputCapture = oc;
  }

  /**
   * The next getSpec call will compile and run the test program again.
   */
  protected static synchronized void clearCache() {
    cachedSpec = null;
  }

  /**
   * Yields the platform spec for the OS on which the code is running.
   * The format as returned from a test program will match one of the values in
   * <code>SPEC_MAP</code>.
   *
   * This may in turn then be used to get a value from the enum
   * 
   * @see #SPEC_MAP
   */
  private static synchronized String getSpec()
    throws IOException, PlatformException
  {
    // getSpec is synchronized, so concurrent first callers compile only once and later callers get
    // the cached string.
    if(cachedSpec != null) {
      return cachedSpec;
    }

    String cc = getCompiler();
    File tempFile = null;
    File exeFile = null;
    String spec;

    try {
      tempFile = File.createTempFile("platformTest", ".c");
      FileWriter fileWriter = new FileWriter(tempFile);
      fileWriter.write("#include <stdio.h>\n");
      fileWriter.write("#include <gnu/libc-version.h>\n");
      fileWriter.write("int main() { printf(\"bits=%d,gcc=%d.%d,glibc=%s\", 8*sizeof(void*), __GNUC__, __GNUC_MINOR__, gnu_get_libc_version()); return 0; }");
      fileWriter.close();

      // The executable gets its own unique temp path, which the compiler overwrites, and the
      // finally block deletes it along with the source.
      exeFile = File.createTempFile("platformTest", ".exe");

      outputCapture.exec(cc, "-o", exeFile.getAbsolutePath(), tempFile.getAbsolutePath());

      // spec = "bits=..,gcc=..,glibc=.."
      spec = outputCapture.exec(exeFile.getAbsolutePath());
    } finally {
      if(tempFile != null) {
        tempFile.delete();
      }

      if(exeFile != null) {
        exeFile.delete();
      }
    }

    // Example: "bits=64,gcc=4.1,glibc=2.5.1" becomes "bits=64,gcc=4.1,glibc=2.5", then ",os=linux"
    // is appended, matching the RHEL5_64 key.
    spec = spec.replaceAll("glibc=(\\d+\\.\\d+).*", "glibc=$1");
    spec += ",os=linux";

    // Only a successful run is cached, so after an exception the next call tries again.
    cachedSpec = spec;
    return cachedSpec;
  }

  /**
   * Returns the complete path to the desired compiler.
   */
  private static String getCompiler()
    throws FileNotFoundException
  {
    // Throw a FileNotFoundException if the compiler could not be found.
    File compiler = new File(COMPILER_PATH);
    // Only this fixed path is checked; PATH is not searched.
    if(compiler.exists()) {
      return compiler.getAbsolutePath();
    }

    throw new FileNotFoundException("Compiler not found: " + COMPILER_PATH);
  }

  /**
   * exec returns the command's combined stdout and stderr and throws PlatformException when the
   * command cannot start, is interrupted or exits non-zero.
   */
  protected interface OutputCapture {
    public String exec(String ... cmd) throws PlatformException;
  }
}
