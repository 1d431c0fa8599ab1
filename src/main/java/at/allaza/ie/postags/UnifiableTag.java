/*
 * Contract for tagset enums: each constant maps to a UnifiedTag.
 */
package at.allaza.ie.postags;

import java.io.Serializable;

public interface UnifiableTag extends Serializable
{
	public static final String FROM_STRING_METHOD = "fromString"; 
	public UnifiedTag toUnifiedTag();

}
