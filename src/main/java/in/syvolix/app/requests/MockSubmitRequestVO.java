/*
 * Declares no fields, so toJSON yields an empty JSON object, {}.
 */
package in.syvolix.app.requests;

public class MockSubmitRequestVO extends JsonRequestVO {
}
