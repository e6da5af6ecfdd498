package com.branovia.mobile.mbo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Query by example: a value per attribute that the records must match. "~NULL~" matches an empty
 * value, "!=~NULL~" a non-empty one, "a,b" either value; without exact match a value matches the
 * values that contain it, ignoring case (with it, a list of related records' values, REL.ATTR,
 * matches when one of them is the value). A value led by an operator (=, !=, >, >=, <, <=) compares
 * with it, so "=X" is an exact match either way; "true" and "false" stand for 1 and 0, and a yes/no
 * value is always matched exactly, an empty one as 0.
 */
public class MobileMboQBE
{
	/**
	 * ">=" and "<=" are tested before ">" and "<", so ">=5" is not read as ">" with "=5".
	 */
	private static final String[] OPERATORS = {"!=", ">=", "<=", "=", ">", "<"};

	private Hashtable qbe = new Hashtable();
	private boolean exactMatch;
	private Hashtable lookupParameters = new Hashtable();

	/**
	 * The value set for the attribute, or null.
	 */
	public String getQBE(String attribute)
	{
		return (String) qbe.get(attribute);
	}

	/**
	 * Sets the attribute's value; null clears it.
	 */
	public void setQBE(String attribute, String value)
	{
		if (value == null)
			qbe.remove(attribute);
		else
			qbe.put(attribute, value);
	}

	public Enumeration getQBEAttributes()
	{
		return qbe.keys();
	}

	/**
	 * Clears every value; exact match stays as set.
	 */
	public void reset()
	{
		qbe.clear();
	}

	public void setQbeExactMatch(boolean exactMatch)
	{
		this.exactMatch = exactMatch;
	}

	public boolean isQbeExactMatch()
	{
		return exactMatch;
	}

	/**
	 * A value of the launching record that the server's lookup filter of a query sent to it (an
	 * online bean's) refers to.
	 */
	public void setLookupParameter(String mboName, String attribute, String value)
	{
		lookupParameters.put(mboName + "." + attribute, value);
	}

	/**
	 * The lookup parameters' values by "MBONAME.ATTRIBUTE".
	 */
	public Hashtable getLookupParameters()
	{
		return lookupParameters;
	}

	/**
	 * Adds to where (joined by AND) the SQL condition of each value set for a stored attribute of
	 * info, with a ? for each value added to params. Values of other attributes are left out.
	 */
	public void appendWhere(RDOInfo info, StringBuffer where, Vector params) throws MobileApplicationException
	{
		for (Enumeration e = qbe.keys(); e.hasMoreElements();)
		{
			String attribute = (String) e.nextElement();
			String value = (String) qbe.get(attribute);
			RDOAttributeInfo attr = info.getAttributeInfo(attribute);
			// Attributes not in the definition, not stored, or set to "" add nothing.
			if (attr == null || !attr.isPersistent() || value.length() == 0)
			{
				continue;
			}
			where.append(where.length() == 0 ? "(" : " AND (");
			int start = 0;
			// Each comma splits off another value, joined by OR inside the attribute's
			// parentheses: "A,B" gives (cond A OR cond B). A single value cannot hold a comma.
			for (int comma = value.indexOf(','); ; comma = value.indexOf(',', start))
			{
				appendCondition(attr, comma < 0 ? value.substring(start) : value.substring(start, comma), where, params);
				if (comma < 0)
				{
					break;
				}
				where.append(" OR ");
				start = comma + 1;
			}
			where.append(")");
		}
	}

	private void appendCondition(RDOAttributeInfo attr, String value, StringBuffer where, Vector params) throws MobileApplicationException
	{
		boolean yesNo = attr.getDataType() == 8;
		String column = yesNo ? "COALESCE(\"" + attr.getName() + "\", 0)" : "\"" + attr.getName() + "\"";
		String operator = null;
		// Only the first operator found is taken, and it applies to this comma part alone.
		for (int i = 0; i < OPERATORS.length && operator == null; i++)
		{
			if (value.startsWith(OPERATORS[i]))
			{
				operator = OPERATORS[i];
				value = value.substring(operator.length());
			}
		}
		// With "!=" an empty value becomes IS NOT NULL; any other operator before ~NULL~ is
		// dropped.
		if (value.equals("~NULL~"))
		{
			where.append(column).append("!=".equals(operator) ? " IS NOT NULL" : " IS NULL");
			return;
		}
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
		{
			value = value.equalsIgnoreCase("true") ? "1" : "0";
		}
		// A REL.ATTR list only under exact match; the value must be one whole item of the
		// comma-joined list.
		boolean list = exactMatch && attr.getName().indexOf('.') > 0;
		// LIKE is used only without an operator: a contains match when neither exact nor yes/no,
		// or a list match.
		if (operator == null && (!exactMatch && !yesNo || list))
		{
			// Escapes backslash, % and _ so they match literally.
			String like = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			where.append(list ? "',' || " + column + " || ','" : "UPPER(CAST(" + column + " AS VARCHAR))").append(" LIKE ? ESCAPE '\\'");
			// "ab" becomes %AB% against the upper-cased column; a list value X becomes %,X,%
			// against ",list,", so it matches A,X,B but not XY.
			params.addElement(list ? "%," + like + ",%" : "%" + like.toUpperCase() + "%");
			return;
		}
		if ("!=".equals(operator))
		{
			where.append("(").append(column).append(" IS NULL OR ").append(column).append(" <> ?)");
		}
		else
		{
			where.append(column).append(operator == null ? " = ?" : " " + operator + " ?");
		}
		// The parameter is converted by the attribute's type, so numbers and dates compare as
		// such, not as text.
		params.addElement(MobileMbo.toObject(attr, value));
	}
}
