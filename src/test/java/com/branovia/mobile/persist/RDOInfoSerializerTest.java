/*
 * Checks that the serializer's output reads back into an RDOInfo that writes the same bytes again,
 * using a definition with two attributes and one dependent name as the sample.
 */
package com.branovia.mobile.persist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class RDOInfoSerializerTest {
  private static byte[] write(RDOInfo info) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new RDOInfoSerializer().writeInstance(new DataOutputStream(bytes), info);
    return bytes.toByteArray();
  }

  @Test
  public void readsBackWhatItWrote() throws Exception {
    RDOInfo info = new RDOInfo("WO", new RDOAttributeInfo[] {
      new RDOAttributeInfo("WONUM", 1, 10, 0, true, true),
      new RDOAttributeInfo("COST", 6, 10, 2, false, false) }, new String[] { "WOTASK" }, true);
    byte[] bytes = write(info);
    RDOInfo read = (RDOInfo) new RDOInfoSerializer().readInstance(new DataInputStream(new ByteArrayInputStream(bytes)));

    // Writing the read copy again must give identical bytes, so every field the writer emits
    // survives the trip. The asserts below then spot-check the name, the attribute order and
    // COST's scale of 2.
    assertArrayEquals(bytes, write(read));
    assertEquals("WO", read.getName());
    assertArrayEquals(new String[] { "WONUM", "COST" }, read.getAttributeNames());
    assertEquals(2, read.getAttributeInfo("COST").getScale());
  }
}
