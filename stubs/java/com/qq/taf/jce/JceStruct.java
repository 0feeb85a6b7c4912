// Stand-in for the JCE (TAF) serialization library: the base class of the tagged binary structs
// in FGC and MTT. Written from its callers in this tree.
package com.qq.taf.jce;

/**
 * A struct that writes its fields to a {@link JceOutputStream} under numbered tags and reads them
 * back from a {@link JceInputStream}. Subclasses are public with a no-argument constructor, so a
 * reader can make a new instance from a prototype.
 */
public abstract class JceStruct implements Cloneable {

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	public abstract void display(StringBuilder sb, int level);
}
