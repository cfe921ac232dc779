package dhq.bean;

import java.lang.reflect.Method;

/**
 * Pairs a bare method name with its Method; overloads share a name, so names need not be unique.
 */
public class NamedMethod
{
	/**
	 * The name of this named method. 
	 */
	public String name;

	/**
	 * Gets the name of this named method. This name is the method name
	 * without return type and parameter list. For example, the name 
	 * is getType for the method class.getType(). 
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * The wrapped method.
	 */
	public Method method;

	/**	
	 * Gets the method wrapped in this named method.
	 * @return the method object.
	 */
	public Method getMethod()
	{
		return this.method;
	}

	/**
	 * Constructs this named method with the given name and wrapped method.
	 * @param name the name of this named method.
	 * @param method the wrapped method.
	 */
	public NamedMethod(String name, Method method)
	{
		// Fields are public and mutable, so name and method may later diverge.
		super();
		this.name = name;
		this.method = method;
	}
}
