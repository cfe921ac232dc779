package dhq.bean;

import java.lang.reflect.Method;

/**
 * Holds one property's accessors as found by BeanIntrospector; either method may be null.
 */
public class BeanProperty
{
	/**
	 * The name of this property. 
	 */
	public String name;

	/**
	 * Gets the name of this property. This name is the decapitalized
	 * matched method name.
	 * @see BeanIntrospector#decapitalize(String)
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * The type of the methods' data. 
	 */
	public Class propertyType;

	/**	
	 * Gets the type of methods' data. This is the argument type
	 * of the one-argument set method, or else the return type
	 * of the get method.
	 * @return the property type.
	 */
	public Class getPropertyType()
	{
		return this.propertyType;
	}

	/**
	 * The one-argument set method of this property.
	 * @see #getReadMethod
	 */
	public Method readMethod;
	
	/**
	 * Gets the one-argument set method of this property, or
	 * <code>null</code> if there is none.
	 */
	public Method getReadMethod()
	{
		return this.readMethod;
	}
	/**
	 * The no-argument get method of this property.
	 */
	public Method writeMethod;
	
	/**
	 * Constructs this bean property.
	 * @param name the name of the property.
	 */
	public BeanProperty(String name) 
	{
		super();
		// Type and methods stay null until the introspector fills them in.
		this.name = name;
	}
	
	public void setPropertyType(Class newPropertyType)
	{
		this.propertyType = newPropertyType;
	}
	
	public void setWriteMethod(Method newWriteMethod)
	{
		this.writeMethod = newWriteMethod;
	}
	
	public void setReadMethod(Method newReadMethod)
	{
		this.readMethod = newReadMethod;
	}
	
	
}
