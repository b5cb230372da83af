/*
 * Sends the set-recommend-ad-switch-state command with a string argument to the remote service and
 * ignores the reply.
 */
package com.miui.unifiedAdSdk;

import android.os.RemoteException;

import com.miui.systemAdSolution.changeSkin.IChangeSkinService;
import com.miui.systemAdSolution.common.EnumPracle;
import com.xiaomi.ad.entity.unified.UnifiedAdCommandType;

final class SetRecommendAdSwitchStateCommand extends RemoteUnifiedAdService.CommonRunable<String, String> {
   SetRecommendAdSwitchStateCommand(RemoteUnifiedAdService service, String args) {
      // The qualified super call binds this runnable to the given service instance, as the inner
      // superclass requires.
      service.super(args);
   }

   @Override
   final String callRemoteMethod(IChangeSkinService service, String args) throws RemoteException {
      EnumPracle pracle = new EnumPracle<>(UnifiedAdCommandType.SET_RECOMMAND_AD_SWITCH_STATE);
      StringBuilder message = new StringBuilder();
      message.append("exe command.the command type is ");
      message.append(((UnifiedAdCommandType)pracle.getValue()).name());
      message.append(";the arags is ");
      message.append(args);
      // The remote reply is returned as is; a RemoteException propagates to the caller.
      return service.exec(pracle, args);
   }

   /**
    * Does nothing with the returned string.
    */
   @Override
   final void dealResult(String result) {
   }
}
