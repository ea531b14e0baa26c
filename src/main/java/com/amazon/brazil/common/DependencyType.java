package com.amazon.brazil.common;

/**
 * The kinds of dependency a package's build configuration declares.
 */
public enum DependencyType {
  BUILD,
  RUNTIME,
  TEST
}
