/*
 * Declares one method, doBusiness, that maps request text to response text; each implementation
 * handles its own parsing and errors.
 */
package kd.imc.bdm.common.interfaceservice;

/**
 * 开放接口服务：收到请求报文（JSON 字符串），返回应答报文（JSON 字符串）。
 */
public interface IOpenInterfaceService {
    String doBusiness(String requestData);
}
