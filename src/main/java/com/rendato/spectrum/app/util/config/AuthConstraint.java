package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Persistant configuration data for
 * the a authentication-constraint.
 */
public class AuthConstraint extends AbstractBaseConfig implements ReferenceConfig
{
    
    /**
     * The string denoting the role name in the
     * xml sub configuration file.
     */
    public static final String ROLE_NAME_XML_TAG = "role-name";
    
    /**
     * The string denoting the  auth constraint in the
     * xml sub configuration file.
     */
    public static final String AUTH_CONSTRAINT_XML_TAG  = "auth-constraint";
    
    /**
     * The roles that the user has to be part of in order to access certain pages
     */
    private List roleList;

    /**
     * Blank constructor for xml persisting
     *
     */
    public AuthConstraint()
    {
      super();
      roleList = new ArrayList();
    } 

    /**
     * The clone gets its own role list, so roles added to it do not reach the original.
     */
    private AuthConstraint(AuthConstraint from)
    {
       super(from);
       int roleCount = from.roleList.size();
       roleList = new ArrayList(roleCount);
       for(int i = 0; i < roleCount; i++)
       {
	 roleList.add(from.roleList.get(i)); 
       }
    }

  
    public Object clone()
    {
	return new AuthConstraint(this);
    }


    /**
     * The id attribute replaces the name only when present. Each role-name child adds its
     * normalized text in document order, and other children are ignored. Roles from earlier calls
     * are kept, and duplicates are not removed.
     */
    public void updateFromXML(Element element, ParseContext parse_context,
			    RefConfigFactory refConfigFactory,
			    String imposedSubAppName) throws ConfigException {
	String elem_name = element.getAttributeValue("id");
	if (elem_name != null) {
	    name = elem_name;
	}

	Iterator children = element.getChildren().iterator();
	Element child;
	String child_name;
	while (children.hasNext()) {
	    child = (Element)children.next();
	    child_name = child.getName();
	    if (ROLE_NAME_XML_TAG.equals(child_name)) {
            String role_name = child.getTextNormalize();
            roleList.add(role_name);
        }
    } //end while more children
} // end updateFromXML


  /**
   * Description   Return true if the user if the user has at least one of the roles 
   * 		   listed by this auth constraint, otherwise return false.
   *
   * @param context -  Scope  application
   * @return        -  boolean true if the user is authorized to go to the link false otherwise.
   */
    public boolean isUserAuthorizedFor(ApplicationContext context)
    {
      boolean    authorized = false; 
      Iterator   roleIterator = roleList.iterator();
      String     role_name;

      // Stops at the first role the user holds. An empty role list never authorizes anyone.
      while (roleIterator.hasNext() && !authorized)
      {
          role_name = (String)roleIterator.next();
          authorized = context.isUserInRole(role_name);
      }
      return authorized;
    }


   /**
    * Description   Compare the two auth constraints objects. 
    *
    * @param other -  The other AuthConstraint object  
    * @return      -  Return true if the other constraint has the same name
    *                 (or both names are null), otherwise return false
    */
    public boolean equals(Object other)
    {
     // Only names are compared, and roles are ignored. Two constraints with different roles but
     // the same name are equal.
     boolean eq = false;
        if (other == this)
        {
            eq = true;
        }
        else if ((other instanceof AuthConstraint))
        {
            AuthConstraint that = (AuthConstraint)other;
            if (that.getName() == null && this.getName() == null)
            {
               eq = true;
            }
            else if(that.getName() != null && this.getName() != null  
                   && that.getName().equals(this.getName()))
            { 
               eq = true;
            }
        }
        return eq;
    }


  /**
    * Description   Overrides the default hashCode method 
    *
    * @return        Returns the name hashCode of the auth  
    */
    public int hashCode()
    {
      // A null name hashes to 0, matching equals, where two null names are equal.
      int hashCode = 0; 
      if(name != null)
         hashCode = name.hashCode();
      return hashCode;
    }

    /**
    * Description   Returns the role list of the auth constraint
    * @return        String representing the role list of the auth constraint   
    */
    public String toString()
    {
          // Builds XML-like text with one role-name line per role, separated by the platform line
          // separator.
          StringBuffer sb = new StringBuffer();
	  sb.append("<" + AUTH_CONSTRAINT_XML_TAG + ">");

          for (Iterator iter = roleList.iterator(); iter.hasNext(); )
          {
              String role = (String)iter.next();
              sb.append(ls + "<" + ROLE_NAME_XML_TAG + ">" + role + 
                        "</" + ROLE_NAME_XML_TAG + ">");
          }

	  sb.append(ls + "</" + AUTH_CONSTRAINT_XML_TAG + ">");

          return sb.toString();
    }

}  // end AuthConstraint
