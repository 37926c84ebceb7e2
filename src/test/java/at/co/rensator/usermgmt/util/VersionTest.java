package at.co.rensator.usermgmt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

	/** Parts compare as numbers, missing parts count as 0, and an empty version is the lowest. */
	@Test
	public void comparesVersionsPartByPart() {
		assertEquals(1, compare("10.500.0.0", "10.50"));
		assertEquals(-1, compare("10.60", "10.500.0.0"));
		assertEquals(-1, compare("10.230", "10.230.0.1"));
		assertEquals(1, compare("10.300.0.1", "10.300"));
		assertEquals(0, compare("10.500", "10.500.0.0"));
		assertEquals(-1, compare("", "1.2"));
	}

	private static int compare(String a, String b) {
		return new Version(a).compareVersions(new Version(b));
	}
}
