/*
 * Every full page goes through page(), which puts one shared head (STYLE, SCRIPT and the MathJax
 * loader) before the body, so all page kinds share the same CSS classes and JavaScript functions.
 * A question page is header plus either questionBody, with open tappable options, or markedBody,
 * with options already coloured. explanation adds the solution block that showSolution later
 * reveals. The ids written here (option1 to option5, tita, explanation, solution_btn) are the ones
 * the script looks up, so a rename on one side breaks the marking. Doubt and bookmark fragments
 * are not full pages: they carry the style, and for doubts the script, but no MathJax loader, and
 * the screens join them.
 */
package in.syvolix.app.helpers;

import android.text.TextUtils;

import in.syvolix.app.models.CRConcept;
import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.TranslateQuestion;
import in.syvolix.app.models.UserAnswer;

/**
 * The HTML that the screens load into their WebViews: questions with their options, solutions, concepts,
 * doubts and bookmarks. The pages define the functions that the screens call through loadUrl
 * (renderMathjax, getImages, setStatus, forTita, setMark) and call back the screens' JavaScript
 * interfaces ("jsInterface", "jsSolutionInterface"). An option's id is its number, 1 to 5.
 */
public class WebviewHelper {

    /**
     * CSS for the class names written below; selected, correct and wrong are the extra classes
     * that the script and markedBody add to an option.
     */
    private static final String STYLE = "<style>"
            + "body{font-family:sans-serif;font-size:15px;color:#212121;margin:8px;word-wrap:break-word;}"
            + "img{max-width:100%;height:auto;}"
            + ".qno{font-weight:bold;color:#3f51b5;margin-bottom:6px;}"
            + ".instructions{color:#616161;margin-bottom:8px;}"
            + ".option{border:1px solid #bdbdbd;border-radius:6px;padding:8px;margin:6px 0;}"
            + ".option.selected{background:#bbdefb;border-color:#1976d2;}"
            + ".option.correct{background:#c8e6c9;border-color:#388e3c;}"
            + ".option.wrong{background:#ffcdd2;border-color:#d32f2f;}"
            + "#explanation{display:none;border-top:1px solid #e0e0e0;margin-top:10px;padding-top:8px;}"
            + "#tita{font-weight:bold;margin-top:8px;}"
            + ".button{display:inline-block;background:#3f51b5;color:#fff;border-radius:4px;padding:6px 12px;margin-top:8px;}"
            + ".doubt{border-bottom:1px solid #e0e0e0;padding:8px 0;}"
            + ".reply{margin-left:24px;border-left:2px solid #e0e0e0;padding-left:8px;}"
            + ".name{font-weight:bold;}.date{color:#9e9e9e;font-size:12px;margin-left:6px;}"
            + ".faculty{color:#fff;background:#388e3c;border-radius:3px;padding:0 4px;font-size:11px;margin-left:6px;}"
            + ".bookmark{border-bottom:1px solid #e0e0e0;padding:10px 4px;}"
            + "</style>";

    /**
     * bridge() returns whichever interface the screen registered, so one script serves question
     * and solution screens. setStatus(2, 3, false) makes option2 'wrong' and option3 'correct',
     * then opens the explanation; if n equals a, the later assignment leaves it 'correct'. setMark
     * colours the user's option and the answer's; when the answer has no option element, as for a
     * typed answer, the tita block shows both answers instead. showSolution also calls change() on
     * jsSolutionInterface when present.
     */
    private static final String SCRIPT = "<script>"
            + "function bridge(){return window.jsInterface||window.jsSolutionInterface;}"
            + "function getImages(){var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){if(bridge())bridge().openImage(this.src);};}}"
            + "function opt(n){return document.getElementById('option'+n);}"
            // setStatus(option, selected) marks the chosen option; the classroom question's form,
            // setStatus(option, answer, isCorrect), marks the choice and the right answer.
            + "function setStatus(n,a,b){var o=opt(n);if(!o)return;"
            + "if(typeof a==='boolean'){o.className=a?'option selected':'option';}"
            + "else{o.className='option '+(b?'correct':'wrong');if(opt(a))opt(a).className='option correct';showSolution();}}"
            + "function forTita(ans){var t=document.getElementById('tita');"
            + "if(t)t.innerHTML=(ans===null||ans===undefined)?'':'Your answer: '+ans;}"
            + "function setMark(user,ans,ok){if(user!==null&&opt(user))opt(user).className='option '+(ok?'correct':'wrong');"
            + "if(opt(ans))opt(ans).className='option correct';"
            + "else{var t=document.getElementById('tita');if(t)t.innerHTML='Your answer: '+(user===null?'-':user)+'<br>Correct answer: '+ans;}"
            + "showSolution();}"
            + "function showSolution(){var e=document.getElementById('explanation');if(e)e.style.display='block';"
            + "var b=document.getElementById('solution_btn');if(b)b.style.display='none';"
            + "if(window.jsSolutionInterface)jsSolutionInterface.change();}"
            + "</script>";

    /**
     * renderMathjax does nothing until the async script has loaded and defined
     * MathJax.typesetPromise, so an early call just returns.
     */
    private static final String MATHJAX = "<script>function renderMathjax(){if(window.MathJax&&MathJax.typesetPromise)MathJax.typesetPromise();}</script>"
            + "<script async src=\"https://cdn.jsdelivr.net/npm/mathjax@3/es5/tex-mml-chtml.js\"></script>";

    /**
     * A null body gives a page with an empty body.
     */
    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + STYLE + SCRIPT + MATHJAX + "</head><body>" + (body == null ? "" : body) + "</body></html>";
    }

    /**
     * "javascript:" followed by a call of each named function, for WebView.loadUrl.
     */
    public static String javascriptFunctionString(String... functions) {
        // For example, ("renderMathjax", "getImages") gives
        // "javascript:renderMathjax();getImages();"; no names give just "javascript:".
        StringBuilder js = new StringBuilder("javascript:");
        for (String function : functions) {
            js.append(function).append("();");
        }
        return js.toString();
    }

    public static String videoDescriptor(String description) {
        // This method and the three below it only wrap the given markup in page(), with no
        // question structure.
        return page(description);
    }

    public static String getBlogtml(String body) {
        return page(body);
    }

    public static String getESHtml(String content) {
        return page(content);
    }

    public static String getConceptHtml(String concept) {
        return page(concept);
    }

    public static String getCRConceptHtml(CRConcept concept) {
        // Only the concept field of the CRConcept is used.
        return page(concept.concept);
    }

    public static String getQuestionFragmentHtml(Question question, int number) {
        // Options 1 to 5 in order; array index plus one becomes the option id the screen gets back
        // through onOptionClicked.
        return page(questionBody("Question " + number, question.instructions, question.question,
                new String[]{question.option1, question.option2, question.option3, question.option4, question.option5},
                isTita(question), true));
    }

    public static String getQuestionFragmentHtmlTrans(Question question, TranslateQuestion translation, int number) {
        // The text comes from the translation, but the tita choice comes from the original
        // question's display_type.
        return page(questionBody("Question " + number, translation.instructions, translation.question,
                new String[]{translation.option1, translation.option2, translation.option3, translation.option4, translation.option5},
                isTita(question), true));
    }

    /**
     * A practice question: options to choose, and its explanation, shown by setMark when the answer is checked.
     */
    public static String getPlaylistQuestionFraHtml(Question question, String title) {
        // The explanation is added hidden; setMark or showSolution reveals it.
        return page(questionBody(title, question.instructions, question.question,
                new String[]{question.option1, question.option2, question.option3, question.option4, question.option5},
                isTita(question), true) + explanation(question.explanation, false));
    }

    public static String getSolutionsFragmentHtml(Question question, UserAnswer userAnswer, int number) {
        return solution(question, "Question " + number, question.instructions, question.question,
                new String[]{question.option1, question.option2, question.option3, question.option4, question.option5},
                question.explanation, userAnswer);
    }

    public static String getSolutionFragmentHtmlTrans(Question question, TranslateQuestion translation, UserAnswer userAnswer, int number) {
        // The translation supplies only text; marking still uses question.answer and the original
        // display_type.
        return solution(question, "Question " + number, translation.instructions, translation.question,
                new String[]{translation.option1, translation.option2, translation.option3, translation.option4, translation.option5},
                translation.explanation, userAnswer);
    }

    /**
     * A classroom question: open to a choice until the user has answered, then marked with its explanation.
     */
    public static String getCRQuestionFragmentHtml(ClassRoomQuestion question, ClassRoomUserAnswer userAnswer) {
        String[] options = new String[]{question.option1, question.option2, question.option3, question.option4, question.option5};
        // A null userAnswer and a null answer field both count as unanswered.
        String answer = userAnswer == null ? null : userAnswer.answer;
        if (answer == null) {
            // No instructions and never tita; the title uses the question's sno.
            return page(questionBody("Question " + question.sno, null, question.question, options, false, true)
                    + explanation(question.explanation, false));
        }
        // The explanation is visible at once because the question is already answered.
        return page(markedBody("Question " + question.sno, null, question.question, options, false, answer, question.answer)
                + explanation(question.explanation, true));
    }

    /**
     * One doubt with its replies and an answer button; the screens join several and call getImages.
     */
    public static String getDoubtHtml(Doubt doubt) {
        // No page() wrapper: it starts with the style and script so joined doubts share them, and
        // it has no MathJax loader.
        StringBuilder html = new StringBuilder(STYLE).append(SCRIPT).append("<div class=\"doubt\">");
        doubtBlock(html, doubt);
        if (doubt.child_doubts != null) {
            // Replies go only one level deep: a reply's own child_doubts are not read.
            for (Doubt reply : doubt.child_doubts) {
                html.append("<div class=\"reply\">");
                doubtBlock(html, reply);
                html.append("</div>");
            }
        }
        // Only the top doubt gets an Answer button, which passes its id to onAnsBtnClicked.
        html.append("<div class=\"button\" onclick=\"jsInterface.onAnsBtnClicked(").append(doubt.id).append(")\">Answer</div>");
        return html.append("</div>").toString();
    }

    /**
     * One numbered bookmark; a tap opens it through the screen's getQuestion (questions and others),
     * getConcept (notes) or getVideo (videos).
     */
    public static String getBookmarkHtml(String text, int number, String type) {
        // "notes" gives getConcept and "videos" gives getVideo; any other type, null included,
        // gives getQuestion. The number is both the label and the argument.
        String callback = "notes".equals(type) ? "getConcept" : "videos".equals(type) ? "getVideo" : "getQuestion";
        return STYLE + "<div class=\"bookmark\" onclick=\"jsInterface." + callback + "(" + number + ")\"><b>"
                + number + ".</b> " + (text == null ? "" : text) + "</div>";
    }

    private static boolean isTita(Question question) {
        // Null-safe: a null display_type is not tita.
        return "tita".equals(question.display_type);
    }

    private static String header(String title, String instructions, String question) {
        StringBuilder html = new StringBuilder();
        // Instructions come before the question number and are left out when null or empty.
        // Instructions and question are appended as markup without encoding, so their tags render.
        if (!TextUtils.isEmpty(instructions)) {
            html.append("<div class=\"instructions\">").append(instructions).append("</div>");
        }
        if (title != null) {
            html.append("<div class=\"qno\">").append(title).append("</div>");
        }
        return html.append("<div class=\"question\">").append(question == null ? "" : question).append("</div>").toString();
    }

    private static String questionBody(String title, String instructions, String question, String[] options, boolean tita, boolean clickable) {
        StringBuilder html = new StringBuilder(header(title, instructions, question));
        // For a tita question only an empty #tita div follows the header, for forTita or setMark
        // to fill; the options are ignored.
        if (tita) {
            return html.append("<div id=\"tita\"></div>").toString();
        }
        for (int i = 0; i < options.length; i++) {
            // Empty options are skipped, but ids keep the position: with option3 empty the ids are
            // option1, option2, option4 and option5.
            if (!TextUtils.isEmpty(options[i])) {
                html.append("<div class=\"option\" id=\"option").append(i + 1).append("\"");
                // All four calls pass true, so every option written here can be tapped.
                if (clickable) {
                    html.append(" onclick=\"jsInterface.onOptionClicked(").append(i + 1).append(")\"");
                }
                html.append(">").append(options[i]).append("</div>");
            }
        }
        return html.toString();
    }

    /**
     * The options with the right one in green and a different chosen one in red; a typed answer is shown
     * beside the right one.
     */
    private static String markedBody(String title, String instructions, String question, String[] options, boolean tita, String chosen, String answer) {
        StringBuilder html = new StringBuilder(header(title, instructions, question));
        if (tita) {
            // Only the typed answer is encoded; the correct answer goes in as markup, and a null
            // typed answer shows "-".
            return html.append("<div id=\"tita\">Your answer: ").append(chosen == null ? "-" : TextUtils.htmlEncode(chosen))
                    .append("<br>Correct answer: ").append(answer).append("</div>").toString();
        }
        for (int i = 0; i < options.length; i++) {
            if (!TextUtils.isEmpty(options[i])) {
                String id = Integer.toString(i + 1);
                // With answer "3" and chosen "2", option3 gets " correct", option2 gets " wrong"
                // and the rest get nothing. When chosen equals answer, the first test wins and it
                // shows as correct.
                String mark = id.equals(answer) ? " correct" : id.equals(chosen) ? " wrong" : "";
                html.append("<div class=\"option").append(mark).append("\" id=\"option").append(id).append("\">")
                        .append(options[i]).append("</div>");
            }
        }
        return html.toString();
    }

    private static String explanation(String explanation, boolean shown) {
        // shown adds an inline display:block, which overrides the display:none in STYLE.
        return "<div id=\"explanation\"" + (shown ? " style=\"display:block\"" : "") + ">"
                + (explanation == null ? "" : explanation) + "</div>";
    }

    private static String solution(Question question, String title, String instructions, String text, String[] options,
                                   String explanation, UserAnswer userAnswer) {
        String chosen = userAnswer == null ? null : userAnswer.answer;
        // A null userAnswer means no option is marked as chosen and the solution stays hidden
        // behind the button.
        boolean shown = userAnswer != null && userAnswer.isSolutionShown;
        String body = markedBody(title, instructions, text, options, isTita(question), chosen, question.answer);
        if (!shown) {
            // The button calls showSolution, which hides the button and shows the explanation.
            body += "<div class=\"button\" id=\"solution_btn\" onclick=\"showSolution()\">View solution</div>";
        }
        return page(body + explanation(explanation, shown));
    }

    private static void doubtBlock(StringBuilder html, Doubt doubt) {
        // Every field taken from the doubt is HTML-encoded, unlike question text, so it shows as
        // plain text.
        html.append("<div><span class=\"name\">").append(doubt.user_name == null ? "" : TextUtils.htmlEncode(doubt.user_name)).append("</span>");
        if (doubt.is_faculty) {
            html.append("<span class=\"faculty\">Faculty</span>");
        }
        if (doubt.created_at != null) {
            html.append("<span class=\"date\">").append(TextUtils.htmlEncode(doubt.created_at)).append("</span>");
        }
        html.append("</div><div>").append(doubt.doubt_text == null ? "" : TextUtils.htmlEncode(doubt.doubt_text)).append("</div>");
        // A null or empty image adds no img tag; getImages later makes any image tappable.
        if (!TextUtils.isEmpty(doubt.image)) {
            html.append("<img src=\"").append(TextUtils.htmlEncode(doubt.image)).append("\">");
        }
    }
}
