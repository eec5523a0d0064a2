package in.syvolix.app.models;

import in.syvolix.app.responses.SubjectHomeResponseVO;

/**
 * A topic as the bookmark, formula and CAT home screens list it: the same fields the server sends
 * for a subject's topics (id, title, graphic, total_questions, questions_answered).
 */
public class Topic extends SubjectHomeResponseVO.Topic {
}
