/*
 * A login with no stored user behind it: it carries a fixed GUID, user id 0 and a list of group
 * names. Project lists and tokens are resolved by the backend's group-based methods, each given
 * this login's group list and user name. A token for a project is handed out only when that
 * project is among those the groups reach; otherwise the result is null.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserlessLogin
    extends UserLoginImpl
{

    public static final String  ROLE_BASED_USER_GUID    = "syn_rolebased";

    private List<String> groupNames;

    public UserlessLogin(AbstractObjectFactory delegate, List<String> groupNames, String userName){
        super(delegate, ROLE_BASED_USER_GUID, userName, 0L);
        // Copying the list keeps later changes to the caller's list out of this login. A null
        // argument becomes an empty list, so the backend is never handed null.
        this.groupNames = groupNames != null ? new ArrayList<>(groupNames) : new ArrayList<>();
        if (log.isDebugEnabled()) {
            log.debug("Userless login, UserGUID: " + ROLE_BASED_USER_GUID + ", UserName: "
                    + userName + ", Group names: " + LogUtils.listToString(groupNames));
        }
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("GROUPS: ").append(LogUtils.listToString(groupNames)).append("; ");
        sb.append("USER: name: ").append(this.getUserName()).append("(").append(this.getUserID()).append(")");
        return sb.toString();
    }

    @Override
    public String[] getProjectIDs() throws UserMgmtException {
       return this.getBackend().getProjectIDsByGroups(this.groupNames);
    }

    @Override
    public String[] getProjectNames() throws UserMgmtException {
        return this.getBackend().getProjectNamesByGroups(this.groupNames);
    }

    @Override
    public IUserToken getTokenByProjectID(String sID) throws UserMgmtException
    {
      if(log.isDebugEnabled()){
          log.debug("Userless login, getting the token by project id '" + sID + "'");
      }
      // An id that isEmptyString accepts returns null before any backend query.
      if(EmptyUtils.isEmptyString(sID)) {
          return null;
      }
      // Membership is checked by a linear scan over the group-reachable project ids. For example,
      // with ids "1" and "2", a request for "3" finds no match and falls through to null.
      String [] pids = this.getProjectIDs();
      for (String id: pids) {
          if(id.equals(sID)) {
              return this.getBackend().getTokenByGroupsAndProject(groupNames, sID, this.getUserName());
          }
      }
      return null;
    }

    /**
     * @see at.co.rensator.usermgmt.itf.IUserLogin#getTokenByProjectName(java.lang.String)
     */
    @Override
    public IUserToken getTokenByProjectName(String projectName) throws UserMgmtException
    {
        if(log.isDebugEnabled()){
            log.debug("Userless login, getting the token by project name '" + projectName + "'");
        }
        // If the lookup yields null or an empty id, the result is null.
        return this.getTokenByProjectID(this.getBackend().getProjectIDByName(projectName));
    }

    @Override
    public IUserToken getProjectlessToken() throws UserMgmtException {
        if(log.isDebugEnabled()){
            log.debug("Userless login, getting the token without regard to any project");
        }
        // Unlike the project-bound lookups, this token needs no membership check, since no project
        // is involved.
        return this.getBackend().getTokenByGroups(this.groupNames, this.getUserName());
    }
}
