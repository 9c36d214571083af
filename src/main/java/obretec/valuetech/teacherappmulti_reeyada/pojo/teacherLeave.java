package obretec.valuetech.teacherappmulti_reeyada.pojo;

/**
 * One teacher leave request from the leave list reply.
 */
public class teacherLeave {

    private String id, teacher_id, from_date, to_date, no_of_days, reason, status, reject_reason, applied_on, name, comment;

    public teacherLeave(String id, String teacher_id, String from_date, String to_date, String no_of_days, String reason,
                        String status, String reject_reason, String applied_on, String name, String comment) {
        this.id = id;
        this.teacher_id = teacher_id;
        this.from_date = from_date;
        this.to_date = to_date;
        this.no_of_days = no_of_days;
        this.reason = reason;
        this.status = status;
        this.reject_reason = reject_reason;
        this.applied_on = applied_on;
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public String getApplied_on() {
        return applied_on;
    }

    public String getNo_of_days() {
        return no_of_days;
    }

    public String getStatus() {
        return status;
    }

    public String getReject_reason() {
        return reject_reason;
    }
}
