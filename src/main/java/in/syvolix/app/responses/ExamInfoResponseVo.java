/*
 * Wraps a single ExamsResponseVO.ExamInfo as exam; success stays true.
 */
package in.syvolix.app.responses;

public class ExamInfoResponseVo extends BaseResponseVO {

    public ExamsResponseVO.ExamInfo exam;

    public ExamInfoResponseVo(ExamsResponseVO.ExamInfo examInfo) {
        this.exam = examInfo;
    }
}
