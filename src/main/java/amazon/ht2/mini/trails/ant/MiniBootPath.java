package amazon.ht2.mini.trails.ant;

import amazon.boomerang.core.Boomerang;
import amazon.boomerang.core.ProductVersion;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.productinfo.BoomerangSupport;
import amazon.ht2.mini.trails.core.TrailsBootstrap;
import amazon.ht2.mini.util.AntUtils;
import amazon.ht2.mini.util.WorkspaceUtils;
import amazon.picobmds.BMDSClientException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.Project;

/**
 * Ant task that caches the listed packages and their direct dependencies, then stores the
 * resulting classpath in property. It also sets one base-dir property for each listed package.
 */
public class MiniBootPath extends TrailsTaskBase {

    private String packages;
    private String cache;
    /**
     * Default output property, which a build script may override through the property attribute.
     */
    private String property = "amazon.ht2.boot.path";

    public String getPackages() {
        return packages;
    }

    public String getProperty() {
        return property;
    }

    public String getCache() {
        return cache;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    protected void executeBody() throws Exception {
        final Project project = getProject();
        final Log log = getLog();
        String cacheLoc, buildLoc, targetPlatform;
        
        // Allow ant scripts to specify that we should ignore Eclipse Workspaces.
        setSystemProperties(project);
        
        // Validate required inputs
        AntUtils.validateNotEmpty("packages", packages);
        AntUtils.validateNotEmpty("property", property);

        buildLoc = AntUtils.getValidBasePath(project);
        targetPlatform = System.getProperty("os.name");
        
        // Both the version check and the rule that ignores the cache attribute apply only to
        // package builder builds.
        if (WorkspaceUtils.isPackageBuilderBuild(targetPlatform, log)) {
        	        	
            // 1. Check that we're using the proper version of MiniTrails
            // (only do this in package builder builds.)
        	try {
        		// The version check only logs. If BMDS cannot be reached, the failure becomes a
        		// warning so the build goes on.
        		BoomerangSupport.checkVersion(BoomerangSupport.getBMDSReleaseNotes("MiniTrails", "2.0", log), log);
        	} catch (BMDSClientException e) {
        		log.warn("Unable to contact BMDS, version checking disabled.", e);        		
        	}
        	
            // 2. Use the default cache (ignore overridden cache)
            // (Only do this in package-builder builds.)
            cacheLoc = null;
            if (getCache() != null) {
                log.info("Ignoring overridden cache location " + getCache() + " for PackageBuilder build");
            }

        } else {
            // Local build
            cacheLoc = getCache();  // Ask for overridden cache
        }

        // Parse comma separated package identifiers
        // using shared code to support non Ant VM's (see MiniPackageCacher)
        Collection basePackageIds = WorkspaceUtils.parsePackageIdentifierList(packages);

        // cacheLoc is null in package builder builds, and also in local builds that set no cache
        // attribute.
        TrailsBootstrap bootstrap = TrailsBootstrap.getInstance(cacheLoc, buildLoc, targetPlatform, log);
        
        // Dependencies are looked up only after the base packages are cached, and the dependencies
        // found are then cached in a second pass.
        bootstrap.cachePackages(basePackageIds, log);
        
        // Calculate the bootpath
        Collection bootstrapClosureDeps = bootstrap.getDirectDependencies(basePackageIds, log);
        
        // Cache the bootpath
        bootstrap.cachePackages(bootstrapClosureDeps, log);
        // The listed packages and their direct dependencies are joined in a set, so a package that
        // is both listed and a dependency enters the path once.
        HashSet bootstrapClosure = new HashSet();
        bootstrapClosure.addAll(basePackageIds);
        bootstrapClosure.addAll(bootstrapClosureDeps);
        
        String classpath = AntUtils.createPath(project, bootstrap.getArtifactPath(bootstrapClosure, log));
        
        // Set out the bootpath in the property
        project.setProperty(property, classpath);
        
        // For each packageId, we have to determine where its package base dir is
        for (Iterator i = basePackageIds.iterator(); i.hasNext();) {
            BrazilPackageIdentifier id = (BrazilPackageIdentifier) i.next();
            
            String baseDir = bootstrap.getCacher().getPackageLocations()
                    .getPackageBuildDirectoryFromWorkspace(id, bootstrap.getWorkspace(), log);
            
            // For an identifier X the property is amazon.ht2.boot.X.base.dir. Only listed packages
            // get one; dependencies do not.
            project.setProperty("amazon.ht2.boot." + id.getPackageIdentifier() + ".base.dir", baseDir);        
        }
    }

    /**
     * Some configuration parameters are set via Java system properties.
     * We read the project properties and set the Java system properties.
     * 
     * @param project the Ant project to read properties from
     */
    private void setSystemProperties(Project project) {
        // Configuring amazon.ht2 Ant tasks to ignore the Eclipse Workspace
        // is done through the ant-level property:
        // amazon.ht2.ignoreEclipseWorkspaceKey
        String key = "amazon.ht2.ignoreEclipseWorkspaceKey";
        // The system property is copied only when the Ant property is set. Otherwise any existing
        // system value stays unchanged.
        if (project.getProperty(key) != null) {
            System.setProperty(key, project.getProperty(key));
        }
    }

    /**
     * Returns "HappyTrails 2.0 (MiniTrails)".
     * 
     * @see amazon.ht2.mini.trails.ant.TrailsTaskBase#getTrailsProductName()
     */
    protected String getTrailsProductName() {
        return "HappyTrails 2.0 (MiniTrails)";
    }

    /**
     * Returns "&lt;ht2b:bootpath /&gt;".
     * 
     * @see amazon.ht2.mini.trails.ant.TrailsTaskBase#getTrailsTaskName()
     */
    protected String getTrailsTaskName() {
        return "<ht2b:bootpath />";
    }
    
    /**
     * Logs the Boomerang product versions when INFO is enabled.
     * 
     * @see amazon.ht2.mini.trails.ant.TrailsTaskBase#splashBody(org.apache.commons.logging.Log)
     */
    protected void splashBody(final Log log) {
        // Product versions are gathered only when INFO logging is enabled.
        if (log.isInfoEnabled()) {
            Collection productVersions = Boomerang.getProductVersions();

            StringBuilder buf = new StringBuilder();
            buf.append("- MiniTrails Version (Boomerang Version Identifiers):\n\n");
            for (Iterator i = productVersions.iterator(); i.hasNext();) {
                ProductVersion version = (ProductVersion) i.next();
                buf.append("  ");
                buf.append(version.getProductVersionURI());
                buf.append("\n");
            }
            buf.append(" \n");
            
            log.info(buf.toString());
        }
    }
}
