package amazon.ht2.mini.mom;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances of this class represent flavor types.
 */
public final class BrazilFlavorType {

  /**
   * Holds every flavor that can exist: the constructor is private and this map is unmodifiable, so
   * valueOf only hands out these shared instances.
   */
  private static final Map<String, BrazilFlavorType> flavorsByType;

  /*
   * Initialize statics:
   */
  static {
    // A new flavor has to be added here; no other code path creates one.
    BrazilFlavorType pthreadFlavor = new BrazilFlavorType("DEV.STD.PTHREAD");
    BrazilFlavorType genericFlavor = new BrazilFlavorType("generic-flavor");

    Map<String, BrazilFlavorType> m = new HashMap<String, BrazilFlavorType>();
    m.put(pthreadFlavor.getType(), pthreadFlavor);
    m.put(genericFlavor.getType(), genericFlavor);

    flavorsByType = Collections.unmodifiableMap(m);
  }

  /**
   * The type name for this instance.
   */
  private String type;

  /**
   * Constructs this instance from a type name.
   */
  private BrazilFlavorType(String type) {
    super();
    this.type = type;
  }

  /**
   * Indicates whether 'type' is a valid flavor.
   */
  public static boolean isValidFlavor(String type) {
    return flavorsByType.containsKey(type);
  }

  /**
   * Returns a valid flavor from the given type name.
   * @throws IllegalArgumentException
   *             if type is not a valid flavor.
   */
  public static BrazilFlavorType valueOf(String type) {
    // A null type is not a key, so it also throws IllegalArgumentException.
    if (!flavorsByType.containsKey(type)) {
      throw new IllegalArgumentException("Unknown type: " + type);
    }
    return flavorsByType.get(type);
  }

  /**
   * Indicates whether this object is equal to rhs.
   */
  @Override
  public boolean equals(Object rhs) {
    if (!(rhs instanceof BrazilFlavorType)) {
      return false;
    }
    BrazilFlavorType theType = (BrazilFlavorType) rhs;
    // Since each type name has one instance, this matches identity comparison.
    return this.type.equals(theType.type);
  }

  /**
   * Returns the type as a string.
   */
  public String getType() {
    return this.type;
  }

  /**
   * Returns the hash code for this class.
   */
  @Override
  public int hashCode() {
    return this.type.hashCode();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return this.getClass().getName() + ": type=" + type;
  }
}
