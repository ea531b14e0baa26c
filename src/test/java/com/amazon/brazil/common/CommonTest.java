/*
 * Tests platform detection and PackageVersion ordering and dependency filtering. Platform runs a
 * probe and matches its key=value output to a known platform, and the output capture can be
 * replaced to supply that output. PackageVersion is tested through a small subclass with fixed
 * dependencies. Platform keeps the platform it detected, so the test clears it before each probe
 * and again at the end.
 */
package com.amazon.brazil.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CommonTest {

    @Test
    public void currentPlatformComesFromTheCompilerProbe() throws Exception {
        // Clearing the kept platform makes the next call run the real probe on this machine.
        Platform.clearCache();
        try {
            Platform.getCurrentPlatform();
            fail("this machine's compiler and C library are no known platform");
        } catch (PlatformException e) {
            // An unmatched probe result is quoted in the message as bits, gcc, glibc and os
            // fields.
            assertTrue(e.getMessage(), e.getMessage().matches("UnknownSpec: 'bits=\\d+,gcc=\\d+\\.\\d+,glibc=\\d+\\.\\d+,os=linux'.*"));
        }
        Platform.clearCache();
        // A command array with more than one element answers with empty text, and a one-element
        // command answers with a spec that matches RHEL5_64.
        Platform.setOutputCapture(cmd -> cmd.length > 1 ? "" : "bits=64,gcc=4.1,glibc=2.5.1");
        assertEquals(Platform.RHEL5_64, Platform.getCurrentPlatform());
        // Clearing again keeps the forced RHEL5_64 result from carrying over into other tests.
        Platform.clearCache();
    }

    /**
     * Returns a fixed set of direct dependencies, so getDependencies can be tested without real
     * package data.
     */
    private static class Version extends PackageVersion {
        private final Set<Dependency> dependencies;

        Version(String nameMajorVersion, Dependency... dependencies) {
            super(nameMajorVersion);
            this.dependencies = new HashSet<Dependency>(Arrays.asList(dependencies));
        }

        @Override
        public Set<Dependency> getAllDirectDependencies() {
            return dependencies;
        }
    }

    @Test
    public void versionsOrderByNameThenMajorVersion() {
        Comparator<String> majors = PackageVersion.packageInterfaceComparator();
        // Numeric segments compare as numbers, so 10 sorts after 9.
        assertTrue(majors.compare("1.10", "1.9") > 0);
        // An extra numeric segment makes 1.0.1 sort after 1.0.
        assertTrue(majors.compare("1.0.1", "1.0") > 0);
        // An extra word segment makes 1.0.beta sort before 1.0.
        assertTrue(majors.compare("1.0.beta", "1.0") < 0);
        // Numbers inside mixed segments also compare as numbers, so b2 sorts before b10.
        assertTrue(majors.compare("1.0b2", "1.0b10") < 0);
        // A numeric segment sorts after an alphabetic one, so 1.1 comes after 1.a.
        assertTrue(majors.compare("1.1", "1.a") > 0);

        // The name is compared first, so Abc-2.0 sorts before Abd-1.0 even though its major
        // version is higher.
        assertTrue(new Version("Abc-2.0").compareTo(new Version("Abd-1.0")) < 0);
        assertTrue(new Version("Abc-2.0").compareTo(new Version("Abc-1.0")) > 0);
        // Comparing with null gives -1, so a version sorts before null.
        assertEquals(-1, new Version("Abc-2.0").compareTo(null));
        try {
            // Two versions with the same name and major version raise an AssertionError instead of
            // comparing as 0.
            new Version("Abc-2.0").compareTo(new Version("Abc-2.0"));
            fail("two versions of the same package interface were ordered");
        } catch (AssertionError e) {
            assertTrue(e.getMessage().contains("has the same name major version"));
        }
    }

    @Test
    public void dependenciesAreFilteredByType() {
        Dependency build = new Dependency(DependencyType.BUILD);
        Dependency test = new Dependency(DependencyType.TEST);
        Version version = new Version("Foo-1.0", build, test, new Dependency(DependencyType.RUNTIME));
        // Only dependencies whose type is in the given set are returned, so the RUNTIME one is
        // dropped.
        assertEquals(new HashSet<Dependency>(Arrays.asList(build, test)),
                version.getDependencies(EnumSet.of(DependencyType.BUILD, DependencyType.TEST)));
        // An empty set of types gives an empty result.
        assertTrue(version.getDependencies(EnumSet.noneOf(DependencyType.class)).isEmpty());
    }
}
