package com.amazon.brazil.common;

/**
 * A build flavor, known by its name, such as "DEV.STD.PTHREAD" or "generic-flavor".
 */
public final class Flavor {
  public static final Flavor GENERIC_FLAVOR = new Flavor("generic-flavor");

  private final String name;

  private Flavor(String name) {
    this.name = name;
  }

  public static Flavor fromString(String name) {
    return GENERIC_FLAVOR.name.equals(name) ? GENERIC_FLAVOR : new Flavor(name);
  }

  /**
   * @return the flavor's name, as it appears in cache paths and package master keys
   */
  @Override
  public String toString() {
    return name;
  }
}
