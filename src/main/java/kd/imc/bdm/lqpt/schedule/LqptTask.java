/*
 * Scheduled task whose execute method is empty, so a run ignores its context and parameters and
 * does nothing.
 */
package kd.imc.bdm.lqpt.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class LqptTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    }
}
