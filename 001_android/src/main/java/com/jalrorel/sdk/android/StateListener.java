/*
 * Maps license callback outcomes onto AuthState's status and state. onAllowed and onVerified set
 * the authorized state. onDisallowed and onFailure set the failed state, and onError sets the
 * error state. onAllowed calls reset() first, while onVerified writes the status map entry without
 * a reset. onDisallowed and onError clear the status before writing.
 */
package com.jalrorel.sdk.android;

final class StateListener implements BaseListener, LicenseController.Callback
{
    @Override
    public final void onAllowed() {
        AuthState.reset();
        AuthState.setStatus(AuthState.okPrefix);
        AuthState.state = AuthState.STATE_AUTHORIZED;
    }
    
    @Override
    public final void onError(final ErrorType errorType) {
        AuthState.clearStatus();
        // Appends the error's ordinal, e.g. ordinal 2 gives errorPrefix + "2"; a null error
        // appends "null".
        AuthState.setStatus(AuthState.errorPrefix + ((errorType != null) ? Integer.valueOf(errorType.ordinal()) : errorType));
        AuthState.state = AuthState.STATE_ERROR;
    }
    
    @Override
    public final void onDisallowed() {
        AuthState.clearStatus();
        AuthState.setStatus(AuthState.failPrefix);
        AuthState.state = AuthState.STATE_FAILED;
    }
    
    @Override
    public final void onVerified() {
        AuthState.statusMap.put(new String(AuthState.statusKey), new String(AuthState.statusValue));
        AuthState.setStatus(AuthState.okPrefix);
        AuthState.state = AuthState.STATE_AUTHORIZED;
    }
    
    @Override
    public final void onFailure() {
        String status = AuthState.failPrefix;
        try {
            // If readState throws, the status stays as the bare failPrefix.
            status += AuthState.reader.readState();
        }
        catch (Exception ex) {}
        AuthState.setStatus(status);
        AuthState.state = AuthState.STATE_FAILED;
    }
    
    protected StateListener() {
    }
}
