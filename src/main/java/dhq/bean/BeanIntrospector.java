package dhq.bean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that build name-indexed views of a class's public methods, including inherited
 * ones.
 */
public abstract class BeanIntrospector
{
	/**
	 * Decapitalizes the input string. The output of decapitalize is 
	 * the input string having the character at index 0 converted
	 * to lower case.
	 * All other characters are left alone, so that
	 * input "XYZ" results to "xYZ" and input "XyZ" 
	 * results in "xyZ".
	 * <p>
	 * If <code>null</code> or an empty string is input, then it
	 * is output unchanged.
	 * </p>
	 * @param s the string to decapitalize.
	 * @return the decapitalized string. 
	 */
	public static String decapitalize(String s)
	{
		if (s == null || s.length() == 0) return s;
		String result = s.substring(0, 1).toLowerCase(Locale.US);
		if (s.length() > 1) result += s.substring(1);
		return result;
	}
	
	/**
	 * Returns an array containing the public methods of a class, as named
	 * methods.
	 * @see NamedMethod
	 * @return the array of named methods.
	 */
	public static NamedMethod[] getNamedMethods(final Class _class)
	{
		List result = new ArrayList();
		final Method[] array = _class.getMethods(); 
		for (int i = 0; i < array.length; i++)
		{
			String name = array[i].getName();
			result.add(new NamedMethod(name, array[i]));
		}
		// Order follows Class.getMethods(), which is unspecified, so callers must not rely on it.
		return (NamedMethod[]) result.toArray(new NamedMethod[0]);
	}
	
	/**
	 * Returns an array containing the bean properties of a class, built
	 * from its public get and set methods.
	 * @see BeanProperty
	 * @return the array of bean properties.
	 */
	public static BeanProperty[] getBeanProperties(final Class _class)
	{
		final Map bp = new HashMap();
		final Method[] array = _class.getMethods(); 
		for (int i = 0; i < array.length; i++)
		{
			final String name = array[i].getName();
			// The length check excludes a bare "get" or "set", which would give an empty property
			// name.
			boolean g = name.startsWith("get") && name.length() > 3;
			boolean s = name.startsWith("set") && name.length() > 3;
			if (g || s)
			{
				String n = decapitalize(name.substring(3));
				BeanProperty p = (BeanProperty) bp.get(n);
				if (p == null)
				{
					p = new BeanProperty(n);
					bp.put(n, p);
				}
				Class[] pt = array[i].getParameterTypes();
				// Setters fill readMethod and getters fill writeMethod, matching the field
				// comments in BeanProperty; keep both sides in step if either is changed.
				if (s && pt.length == 1)
				{
					p.setReadMethod(array[i]);
					// The setter's type always overwrites, while a getter's type is kept only when
					// none is set yet, so the setter wins whichever comes first.
					p.setPropertyType(pt[0]);
				}
				else if (g && pt.length == 0)
				{
					p.setWriteMethod(array[i]);
					// the set method's parameter type takes precedence
					if (p.getPropertyType() == null)
					{
						p.setPropertyType(array[i].getReturnType());
					}
				}
			}
		}
		// Map values come back in no defined order; a name with only mismatched methods still
		// yields a property with no methods and a null type.
		return (BeanProperty[]) bp.values().toArray(new BeanProperty[0]);
	}
}
