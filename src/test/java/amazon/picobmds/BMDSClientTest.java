/*
 * Tests the metadata client against a local StandIn service that serves JSON records from a
 * temporary file, looking records up by package name, major version and version set. It also tests
 * the response parser directly on an XML body.
 */
package amazon.picobmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import amazon.picobmds.util.BMDSResponseUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.RecordingLog;
import testsupport.StandIn;

public class BMDSClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fetchesAReleaseRecordFromTheMetadataService() throws Exception {
        // The file holds a single record, MiniTrails 2.0 in the live set, whose release notes have
        // leading spaces and a trailing newline.
        File records = Fixtures.write(tmp.newFile("records.json"), "[{\"packageName\": \"MiniTrails\","
                + " \"majorVersionString\": \"2.0\", \"versionSetName\": \"live\", \"y\": \"0\", \"z\": \"1\","
                + " \"releaseDate\": \"2026-12-01\", \"releaseNotes\": \"  boomerangV1:amazon/MiniTrails/2/0/0/1\\n\"}]");
        try (StandIn service = StandIn.start("metadata", records.getPath())) {
            BMDSClient client = new BMDSClient.Builder().setHost("127.0.0.1").setPort(service.port).getBMDSClient();
            BrazilPackageReleaseInfo info = client.getPackageVersionByVersionSet("MiniTrails", "2.0", "live", new RecordingLog());
            // The notes come back without the surrounding whitespace they had in the record.
            assertEquals("boomerangV1:amazon/MiniTrails/2/0/0/1", info.getReleaseNotes());
            assertEquals("2026-12-01", info.getReleaseDate());
            try {
                // No record matches this package, so the client throws a BMDSClientException whose
                // message starts with the URL it requested.
                client.getPackageVersionByVersionSet("Unknown", "1.0", "live", new RecordingLog());
                fail("an unknown package had a record");
            } catch (BMDSClientException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Error! PackageVersion not found at URL: http://127.0.0.1:"));
            }
        }
    }

    @Test
    public void aRecordWithoutReleaseNotesIsRead() throws Exception {
        // The XML body has only a packageName, and a missing releaseNotes element gives null
        // rather than an empty string.
        BrazilPackageReleaseInfo info = BMDSResponseUtil.parsePackageVersionByVersionSetResponse("url",
                new ByteArrayInputStream("<PackageVersion><packageName>X</packageName></PackageVersion>".getBytes()));
        assertEquals("X", info.getPackageName());
        assertNull(info.getReleaseNotes());
    }
}
