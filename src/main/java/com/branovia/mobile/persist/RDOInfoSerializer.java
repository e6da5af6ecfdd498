/*
 * Writes a definition as a flat stream: its name and hierarchical flag, then a count followed by
 * each attribute's six fields, then a count followed by each dependent name. readInstance takes
 * the same fields in the same order and hands them to the RDOInfo constructor, which rebuilds the
 * lookup by attribute name.
 */
package com.branovia.mobile.persist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a record definition as bytes and reads it back; readInstance reads exactly what
 * writeInstance wrote.
 */
public class RDOInfoSerializer {
  public void writeInstance(DataOutputStream out, RDOInfo info) throws IOException {
    out.writeUTF(info.getName());
    out.writeBoolean(info.isHierarchical());

    // Attributes go out in definition order, so the rebuilt array keeps the same order.
    String[] names = info.getAttributeNames();
    out.writeInt(names.length);

    for (int i = 0; i < names.length; i++) {
      // Lookup is by name, so when two attributes share a name, both entries are written from the
      // later one.
      RDOAttributeInfo attr = info.getAttributeInfo(names[i]);
      out.writeUTF(attr.getName());
      out.writeInt(attr.getDataType());
      out.writeInt(attr.getLength());
      out.writeInt(attr.getScale());
      out.writeBoolean(attr.isKey());
      out.writeBoolean(attr.isPersistent());
    }

    String[] dependents = info.getDependentNames();
    // A definition must carry a dependents array; an empty one writes a count of 0.
    out.writeInt(dependents.length);

    for (int i = 0; i < dependents.length; i++) {
      out.writeUTF(dependents[i]);
    }
  }

  public Object readInstance(DataInputStream in) throws IOException {
    String name = in.readUTF();
    boolean hierarchical = in.readBoolean();
    RDOAttributeInfo[] attributes = new RDOAttributeInfo[in.readInt()];

    for (int i = 0; i < attributes.length; i++) {
      // Java evaluates the arguments left to right, so the reads match the written order: name,
      // type, length, scale, key, persistent.
      attributes[i] = new RDOAttributeInfo(in.readUTF(), in.readInt(), in.readInt(), in.readInt(),
        in.readBoolean(), in.readBoolean());
    }

    String[] dependents = new String[in.readInt()];

    for (int i = 0; i < dependents.length; i++) {
      dependents[i] = in.readUTF();
    }

    return new RDOInfo(name, attributes, dependents, hierarchical);
  }
}
