/*
 * Tests a bean's snapshot store. Chunks are added by index, stored under a name, read back whole,
 * re-cut into chunks of a given size, and removed. The store is then reused with a new chunk under
 * the device's id.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** V8: a device's snapshot stored in chunks, read back whole or in chunks, and removed. */
public class SnapshotTest {

	@Test
	public void snapshotIsStoredInChunksAndReadBackInChunks() throws Exception {
		MobileAppServiceBean bean = HostFixture.bean("MOBILEINV", "71");
		bean.addSnapshotChunk(new Integer(0), new byte[] { 9 });
		// Adding index 0 again replaces the earlier {9}.
		bean.addSnapshotChunk(new Integer(0), new byte[] { 1, 2, 3 });
		bean.addSnapshotChunk(new Integer(1), new byte[] { 4, 5, 6 });
		bean.storeSnapshotChunks("MOBILE");
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, bean.retrieveSnapshot());

		// Six bytes in chunks of 3 give 2 chunks; chunk 1 is {4,5,6} and chunk 2 does not exist.
		assertEquals(2, bean.getSnapshotChunks(new Integer(3)).intValue());
		assertArrayEquals(new byte[] { 4, 5, 6 }, bean.retrieveSnapshotChunk(new Integer(1)));
		assertNull(bean.retrieveSnapshotChunk(new Integer(2)));
		// In chunks of 4 they are {1,2,3,4} and {5,6}.
		assertEquals(2, bean.getSnapshotChunks(new Integer(4)).intValue());
		assertArrayEquals(new byte[] { 5, 6 }, bean.retrieveSnapshotChunk(new Integer(1)));

		bean.removeSnapshot();
		assertNull(bean.retrieveSnapshot());
		// After removal, a count with a null size is 0.
		assertEquals(0, bean.getSnapshotChunks(null).intValue());

		bean.addSnapshotChunk(new Integer(0), new byte[] { 7 });
		bean.storeSnapshotChunks("71"); // the device's id
		assertArrayEquals(new byte[] { 7 }, bean.retrieveSnapshot());
	}
}
