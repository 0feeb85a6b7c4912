// Stand-in for the JCE (TAF) serialization library: the plain-text dump of a struct's fields
// that the MTT structs' display methods use.
package com.qq.taf.jce;

import java.util.Collection;

/** Appends one indented "name: value" line per field; structs and lists are dumped one level deeper. */
public class JceDisplayer {
	private final StringBuilder sb;
	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	private void indent() {
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
	}

	public JceDisplayer display(Object v, String name) {
		indent();
		sb.append(name).append(": ");
		if (v instanceof JceStruct) {
			sb.append("{\n");
			((JceStruct) v).display(sb, level + 1);
			indent();
			sb.append("}\n");
		} else if (v instanceof Collection) {
			Collection<?> c = (Collection<?>) v;
			sb.append(c.size()).append(" [\n");
			JceDisplayer inner = new JceDisplayer(sb, level + 1);
			for (Object e : c) {
				inner.display(e, "");
			}
			indent();
			sb.append("]\n");
		} else if (v instanceof byte[]) {
			sb.append(((byte[]) v).length).append(" bytes\n");
		} else {
			sb.append(v).append('\n');
		}
		return this;
	}
}
