package com.amazon.brazil.common;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * A PackageVersion is a package name and major version together with its direct Dependencies.
 * 
 */

public abstract class PackageVersion implements Comparable<PackageVersion> {
	
	/**
	 * Separates any digits (\d) from adjacent letters, then splits on
	 * '.', '_', '+' or '-' and compares the parts one by one.
	 *
	 */
	private static class PVComparator implements Comparator<String> {
		public int compare(String majorVersion1, String majorVersion2) {
			// Digits and letters are split apart first, so "1.0b2" becomes "1.0.b.2" and compares
			// as four parts.
			majorVersion1 = majorVersion1.replaceAll("([a-zA-Z])(\\d)", "$1" + "." + "$2");
			majorVersion1 = majorVersion1.replaceAll("(\\d)([a-zA-Z])", "$1" + "." + "$2");
			majorVersion2 = majorVersion2.replaceAll("([a-zA-Z])(\\d)", "$1" + "." + "$2");
			majorVersion2 = majorVersion2.replaceAll("(\\d)([a-zA-Z])", "$1" + "." + "$2");

			// Consecutive separators give empty parts, which count as non-numbers; split drops
			// trailing empty parts.
			String[] parts1 = majorVersion1.split("[\\._\\-\\+]");
			String[] parts2 = majorVersion2.split("[\\._\\-\\+]");

			int i;
			for (i = 0; i < parts1.length && i < parts2.length; i++) {
				//if the parts are the same then continue to next parts
				if (parts1[i].equals(parts2[i])) {
					continue;
				}

				boolean is1Number = isNumber(parts1[i]);
				boolean is2Number = isNumber(parts2[i]);

				//digit is after nondigit
				if ( is1Number && !is2Number ) {
					return 1;
				}
				if ( is2Number && !is1Number ) {
					return -1;
				}

				//if both are digit or non-digit
				if (is1Number && is2Number) { //both are digit
					// Numeric parts compare by value, so "10" sorts after "9"; a part too large
					// for a long throws NumberFormatException.
					return Long.valueOf(parts1[i]).compareTo(Long
																	.valueOf(parts2[i]));
				} else { //both are non-digit, lexicographic order
					return parts1[i].compareTo(parts2[i]);
				}
			}

			// An extra numeric part makes the longer version greater ("1.0.1" > "1.0"); an extra
			// word part makes it smaller ("1.0.beta" < "1.0").
			if (i < parts1.length) { // parts1 is longer
				return isNumber(parts1[i]) ? 1 : -1;
			}
			if (i < parts2.length) { // parts2 is longer
				return isNumber(parts2[i]) ? -1 : 1;
			}

			// They're equal
			return 0;
		}
	}
	private static boolean isNumber(String str) {
		return str.matches("\\d+");
	}

	/**
	 * The comparator keeps no state, so one instance serves all callers.
	 */
	private static final PVComparator comparator = new PVComparator();

	/**
	 * Returns a comparator for compare version of package.
	 *
	 * @return a comparator for compare version of package
	 */
	public static Comparator<String> packageInterfaceComparator() {
		return comparator;
	}

	/**
	 * Compares one PackageVersion to another by name, then by major version.
	 *
	 * Unequal versions with the same name and major version are an error.
	 *
	 */
	@Override
	public int compareTo(PackageVersion other) {
		// Handling 'other' being null
		if (null == other) {
			// Never throws on null; a non-null version always orders before null.
			return -1;
		}

		// Equal objects must return 0 here, before the assertion below can be reached.
		if (this.equals(other)) {
			return 0;
		}

		// package name comparison
		int result = this.getName().compareTo(other.getName());

		if (result != 0) {
			return result;
		}

		// package major version comparison
		result = packageInterfaceComparator().compare(this.getMajorVersion(), other.getMajorVersion());
		if (result != 0) {
			return result;
		}

		// Two unequal objects with the same name and major version cannot be ordered, so a sorted
		// collection must never hold both.
		throw new AssertionError("(" + this.toString() + ").compareTo(" + other.toString()
																																									+ ") has the same name major version");
	}

  /**
   * Package version is of the form "packageName-majorVersion". It identifies a package.
   */
  private final PackageNameMajorVersion nameMajorVersion;

  protected PackageVersion(PackageNameMajorVersion nameMajorVersion) {
    this.nameMajorVersion = nameMajorVersion;
  }

  protected PackageVersion(String packageName, String majorVersion) {
    this(new PackageNameMajorVersion(packageName, majorVersion));
  }

  /**
   * 
   * @param nameMajorVersion
   *            -- a package identifier of the form 'packageName-majorVersion'
   */
  protected PackageVersion(String nameMajorVersion) {
    this(new PackageNameMajorVersion(nameMajorVersion));
  }

  /**
   * @return A brazil package identifier 'packageName-majorVersion'
   */
  @Override
  public String toString() {
    return this.getNameMajorVersion().toString();
  }

  public PackageNameMajorVersion getNameMajorVersion() {
    return nameMajorVersion;
  }

  public String getName() {
    return nameMajorVersion.getName();
  }

  public String getMajorVersion() {
    return nameMajorVersion.getMajorVersion();
  }

  /**
   * 
   * @return allDirectDependencies -- Direct Dependencies are Dependencies on packages declared in a
   *         Package Version's build configuration file.
   */
  public abstract Set<Dependency> getAllDirectDependencies();

  /**
   * 
   * @param types
   *            -- the dependency types to return
   * @return the subset of getAllDirectDependencies whose types are contained in types
   */
  public Set<Dependency> getDependencies(Set<DependencyType> types) {
    // A fresh set on every call; an empty types set yields an empty result.
    Set<Dependency> deps = new HashSet<Dependency>();

    for (Dependency d : this.getAllDirectDependencies()) {
      if (types.contains(d.getDependencyType())) {
        deps.add(d);
      }
    }

    return deps;
  }
}
